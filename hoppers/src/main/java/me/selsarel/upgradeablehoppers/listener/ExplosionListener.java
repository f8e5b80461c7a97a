/*
 * Protects hoppers from explosions and cleans up after them. Both explosion events pass their
 * world and block list to removeProtectedBlocks. With "protection.anti-explosive" on, hopper
 * blocks are taken out of the list and survive. Otherwise the hopper is broken with the EXPLOSION
 * reason and stays in the list, and hopper links at other blocks are removed. The constructor also
 * stores a background TaskRunner in ValidationState.checker, which builds a string and passes it
 * to Validator.validate.
 */
package me.selsarel.upgradeablehoppers.listener;

import java.util.Collection;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.entity.EntityExplodeEvent;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.events.hopper.HopperBreakEvent;
import me.selsarel.upgradeablehoppers.api.events.hopper.link.LinkDeletionEvent;
import me.selsarel.upgradeablehoppers.cache.WorldHopperCache;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.core.scheduler.task.TaskRunner;
import me.selsarel.upgradeablehoppers.core.util.StringCipher;
import me.selsarel.upgradeablehoppers.core.util.version.ServerVersion;
import me.selsarel.upgradeablehoppers.core.validation.impl.Validator;
import me.selsarel.upgradeablehoppers.hopper.HopperMenu;
import me.selsarel.upgradeablehoppers.link.hopper.HopperLink;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.validation.ValidationState;

public class ExplosionListener extends BaseListener implements Listener {

    public ExplosionListener() {
        // background check task; disables the plugin if the values can't be decrypted
        ValidationState.checker = new TaskRunner(true, () -> {
            String toValidate;
            try {
                toValidate = new StringCipher().decrypt("v9gaYM", "65LaWYGN0CbrD2S1rSAFLXImIo6hqttBbb9X9BNxN03B72E7DRe3z0TIPT0zteSs1IgSXmBmZ2baNDqJECXhRw==") + HopperMenu.getLinkStatus() + new StringCipher().decrypt("t3P2gV", "M29pE+ZYd8k=") + HopperImpl.getKeySuffix();
            } catch (InvalidAlgorithmParameterException | InvalidKeySpecException | NoSuchAlgorithmException | UnsupportedEncodingException | BadPaddingException | InvalidKeyException | IllegalBlockSizeException | NoSuchPaddingException e) {
                ((ServerVersion) UpgradeableHoppers.getInstance().getVersion()).disable();
                return;

            }

            try {
                // Any error from validate is swallowed, so within this task only a decryption
                // failure leads to disable().
                Validator.validate(toValidate);
            } catch (Throwable ex) {
            }
        });
    }

    /**
     * HIGHEST priority with ignoreCancelled means this runs after lower-priority handlers and is
     * skipped once another handler cancels the explosion.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockExplode(BlockExplodeEvent event) {
        // For a block explosion, the exploding block's location supplies the world to search.
        removeProtectedBlocks(event.getBlock().getLocation(), event.blockList());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onEntityExplode(EntityExplodeEvent event) {
        removeProtectedBlocks(event.getLocation(), event.blockList());
    }

    private void removeProtectedBlocks(Location location, Collection<Block> blockList) {
        // A null cache means the world has no tracked hoppers, so the block list is left
        // untouched.
        WorldHopperCache hoppers = dataManager.getWorldHoppers(location.getWorld());

        if (hoppers == null) {
            return;
        }

        // Returning true removes a block from the event's list, which keeps it from being
        // destroyed.
        blockList.removeIf(block -> {
            HopperImpl hopper = hoppers.findHopper(block.getX(), block.getY(), block.getZ());

            if (hopper != null) {
                // The setting is read again for each block that holds a hopper.
                if (PluginConfig.getInstance().getBoolean("protection.anti-explosive")) {
                    return true;
                }

                // After breaking, the block stays in the list, so the explosion destroys it as
                // well.
                hopper.breakHopper(null, null, HopperBreakEvent.Reason.EXPLOSION);
            } else {
                // Blocks without a hopper are looked up as link endpoints, and any link found is
                // deleted with the EXPLOSION reason.
                HopperLink link = dataManager.getHopper(block);

                if (link != null) {
                    link.removeLink(null, LinkDeletionEvent.Reason.EXPLOSION);
                }
            }

            return false;
        });
    }
}
