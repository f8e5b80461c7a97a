/*
 * Draws a ring of lime points one block above the hopper, with a radius of the hopper's suction
 * radius setting plus one. prepare ignores its chunk arguments and appends a fresh ring on each
 * call.
 */
package me.selsarel.upgradeablehoppers.hopper.display.shape;

import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;

public class SuctionDisplay extends AbstractParticleDisplay {

    public SuctionDisplay(PlayerHoppers session, HopperImpl hopper) {
        super(session, hopper);
    }

    @Override
    public void prepare(int chunkX, int chunkZ) {
        double radius = hopper.getSetting(HopperSetting.SUCTION_RADIUS).value + 1;
        int z = hopper.position.z;
        int x = hopper.position.x;
        int y = hopper.position.y + 1;

        // Steps of 0.1 radians give 63 samples, at angles 0 through 6.2.
        for (double a = 0; a < 2 * Math.PI; a += 0.1d) {
            // Adding 0.5 before flooring rounds to the nearest block. Radius 4 at angle 0.1 gives
            // x 4 and z 0, and nearby angles often land on the same block, whose duplicates the
            // list keeps.
            int localX = (int) Math.floor(Math.cos(a) * radius + 0.5d);
            int localZ = (int) Math.floor(Math.sin(a) * radius + 0.5d);

            points.add(new int[]{x + localX, y, z + localZ});
        }
    }

    @Override
    protected void processChunk(int chunkX, int chunkZ) {
        // do nothing
    }

}
