// Stand-in for the floodgate API (org.geysermc.floodgate.api.player.FloodgatePlayer): one Bedrock player.
package org.geysermc.floodgate.api.player;

public class FloodgatePlayer {
}
