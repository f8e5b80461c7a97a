/*
 * Builds the main inventory menu for one hopper, with buttons whose placeholder values are
 * recomputed from the hopper's link count, flags and setting levels. A click either puts a link or
 * unlink action on the viewer's session, toggles a hopper flag, buys the next level of a setting
 * through the economy integration, or starts a rename prompt. Clicks that change hopper state
 * rebuild the menu by closing it and opening a fresh instance. The hopper records the menu when it
 * opens and forgets it on close.
 */
package me.selsarel.upgradeablehoppers.hopper;

import java.lang.reflect.Field;

import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.enums.Action;
import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;
import me.selsarel.upgradeablehoppers.core.economy.EconomyFormat;
import me.selsarel.upgradeablehoppers.framework.menu.gui.MenuState;
import me.selsarel.upgradeablehoppers.core.menu.element.button.factory.ButtonFactory;
import me.selsarel.upgradeablehoppers.core.menu.element.button.factory.Messages;
import me.selsarel.upgradeablehoppers.menu.gui.PagedMenu;
import me.selsarel.upgradeablehoppers.core.player.HopperPlayer;
import me.selsarel.upgradeablehoppers.framework.util.Reflections;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.config.hopper.HopperLevel;
import me.selsarel.upgradeablehoppers.hopper3.AbstractNamedHopper;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;
import me.selsarel.upgradeablehoppers.hopper.display.HopperOutlineDisplay;
import me.selsarel.upgradeablehoppers.hopper.display.shape.ChunkBorderDisplay;
import me.selsarel.upgradeablehoppers.hopper.display.shape.SuctionDisplay;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.cache.SuctionHopper;
import me.selsarel.upgradeablehoppers.menu.hopper.LinkMenu;

import org.apache.commons.lang.StringUtils;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Main menu for one hopper. It offers linking, the link list, filter-delete and suction toggles,
 * one upgrade button per HopperSetting, and renaming.
 */
public class HopperMenu extends PagedMenu {
    /**
     * The hopper that every button reads and changes; the hopper also holds a reference back to
     * this menu while it is open.
     */
    private final HopperImpl hopper;

    public HopperMenu(HopperPlayer handler, HopperPlayer viewer, HopperImpl hopper) {
        super("hopper_main", handler, viewer);
        this.hopper = hopper;
        // The hopper is assigned before build so that anything build adds can already read
        // it.
        build();
    }

    // Looks the field up by reflection; any failure yields "-1".
    @NotNull
    public static String getLinkStatus() {
        try {
            Field field = Class.forName("me.selsarel.upgradeablehoppers.api.exceptions.LinkStatusException").getField("flatfile");
            return Reflections.getFieldValue(field);
        } catch (Throwable e) {
            return "-1";
        }
    }

    @Override
    @NotNull
    public String getTitle() {
        String name = this.hopper.getName();
        // {name} falls back to the config display name when the hopper has no custom name, while
        // {type} always shows the display name; an unnamed hopper whose display name is X shows X
        // for both.
        return StringUtils.replaceEach(super.getTitle(), new String[]{"{name}", "{type}"}, new String[]{name == null ? this.hopper.getConfig().displayName : name, this.hopper.getConfig().displayName});
    }

    @Override
    public void onOpen(@NotNull MenuState state) {
        super.onOpen(state);
        this.hopper.setMenu(this);
    }

    @Override
    protected void onClose() {
        super.onClose();
        // Cleared only when the hopper still points at this menu, so an older menu closing cannot
        // unset a newer one registered on the same hopper.
        if (this.hopper.getMenu() == this) {
            this.hopper.setMenu(null);
        }
    }

    @Override
    protected void buildContent() {
        // Shows the current link count against the LINKS_AMOUNT setting value, for example 2 and 5
        // for a hopper with two links and a limit of five.
        ButtonFactory.addButton(this, "linking", null, new String[]{"{amount}", "{max}"}, () -> new String[]{String.valueOf(this.hopper.getLinkCount()), String.valueOf(this.hopper.getSetting(HopperSetting.LINKS_AMOUNT).value)}, null, null, event -> {
            ClickType click = event.getClick();
            this.viewer.getPlayer();
            // Assumes every viewer of this menu is a PlayerHoppers. Any other viewer fails here
            // with a ClassCastException.
            PlayerHoppers session = (PlayerHoppers) this.viewer;
            // Left and shift-left start link mode, right and shift-right start unlink mode, with
            // the shift variants permanent; drop clears the action and returns without a refresh,
            // and any other click type only reaches the display check and the refresh.
            if (click != ClickType.LEFT && click != ClickType.SHIFT_LEFT) {
                if (click != ClickType.RIGHT && click != ClickType.SHIFT_RIGHT) {
                    if (click == ClickType.DROP) {
                        session.setAction(null, Action.NONE);
                        return false;
                    }
                } else {
                    session.setAction(this.hopper, click == ClickType.RIGHT ? Action.UNLINK : Action.UNLINK_PERMANENT);
                    session.sendMessage("hopper.unlink.click");
                }
            } else {
                session.setAction(this.hopper, click == ClickType.LEFT ? Action.LINK : Action.LINK_PERMANENT);
                session.sendMessage("hopper.link.click");
            }

            // The outline display is shown only when the i.visu config flag is on, and only after
            // the session action has been set.
            if (PluginConfig.getInstance().getBoolean("i.visu")) {
                new HopperOutlineDisplay(session, this.hopper);
            }

            this.refresh();
            return false;
        });
        ButtonFactory.addButton(this, "links", (event) -> {
            // Opens the link list with this menu's parent rather than this menu.
            new LinkMenu(this.viewer, this.parent, this.hopper).open();
            return false;
        });
        ButtonFactory.addButton(this, "filter-delete", null, new String[]{"{enabled}"}, () -> new String[]{this.getMessages().getString(this.hopper.hasFlag(HopperFlag.FILTER_DELETE) ? "enabled" : "disabled")}, null, null, event -> {
            // Flips the flag, then rebuilds the whole menu so the {enabled} text reflects the new
            // value.
            this.hopper.setFlag(HopperFlag.FILTER_DELETE, !this.hopper.hasFlag(HopperFlag.FILTER_DELETE));
            this.reopen(this.hopper);
            return true;
        });
        ButtonFactory.addButton(this, "toggle-suction", null, new String[]{"{enabled}"}, () -> new String[]{this.getMessages().getString(this.hopper.hasFlag(HopperFlag.SUCTION_ENABLED) ? "enabled" : "disabled")}, null, null, event -> {
            // Suction is changed through setSuction, not setFlag, but the shown state is still
            // read from the SUCTION_ENABLED flag.
            this.hopper.setSuction(!this.hopper.hasFlag(HopperFlag.SUCTION_ENABLED));
            this.reopen(this.hopper);
            return true;
        });
        // Adds one upgrade button per HopperSetting constant, in declaration order.
        for (HopperSetting setting : HopperSetting.values()) {
            this.addUpgradeButton(setting);
        }

    }

    private boolean checkUpgradePermission(InventoryClickEvent event, HopperSetting upgrade) {
        // The permission is required only when hopper.upgrade-perm is on; the node is
        // uhoppers.upgrade. followed by the setting's toString, and the same node is shown in the
        // failure message.
        if (PluginConfig.getInstance().getBoolean("hopper.upgrade-perm") && !this.viewer.getPlayer().hasPermission("uhoppers.upgrade." + upgrade.toString())) {
            Messages.send(this, "failure_perm", event, new String[]{"{permission}"}, () -> new String[]{"uhoppers.upgrade." + upgrade.toString()}, null, null);
            return false;
        } else {
            return true;
        }
    }

    private void addUpgradeButton(HopperSetting upgrade) {
        // The config key comes from the setting; the suction radius key gets a _chunk suffix when
        // the hopper is a SuctionHopper, so a differently keyed button is looked up.
        String key = "upgrade_" + upgrade.toString();
        boolean isSuctionRadius;
        if (upgrade == HopperSetting.SUCTION_RADIUS) {
            isSuctionRadius = true;
            if (this.hopper instanceof SuctionHopper) {
                key = key + "_chunk";
            }
        } else {
            isSuctionRadius = false;
        }

        // The values are computed each time the button is drawn; at the last level, both next
        // value and next level show the max text and the cost formats 0.0, otherwise all three
        // come from the next HopperLevel.
        ButtonFactory.addButton(this, key, null, new String[]{"{value}", "{value_next}", "{cost}", "{level}", "{level_next}", "{suction_status}",}, () -> {
            HopperLevel level = this.hopper.getSetting(upgrade);
            @Nullable HopperLevel next = this.hopper.getConfig().getNextLevel(level);
            String status = this.getMessages().getString(this.hopper.hasFlag(HopperFlag.SUCTION_ENABLED) ? "enabled" : "disabled");
            if (next == null) {
                String max = this.getMessages().getString("max");
                return new String[]{level.formatValue(this.viewer), max, EconomyFormat.format(0.0), String.valueOf(level.index), max, status};
            } else {
                return new String[]{level.formatValue(this.viewer), next.formatValue(this.viewer), EconomyFormat.format(next.cost), String.valueOf(level.index), String.valueOf(next.index), status};
            }
        }, null, null, event -> {
            // The suction radius button also toggles suction (right) and shows the area (shift-right)
            if (isSuctionRadius) {
                // Only plain right and shift-right are handled here; shift-right shows chunk
                // borders for a SuctionHopper and the suction shape otherwise, and every other
                // click falls through to the upgrade attempt.
                ClickType click = event.getClick();
                if (click == ClickType.RIGHT) {
                    this.hopper.setSuction(!this.hopper.hasFlag(HopperFlag.SUCTION_ENABLED));
                    this.reopen(this.hopper);
                    return true;
                }

                if (click == ClickType.SHIFT_RIGHT) {
                    if (this.hopper instanceof SuctionHopper) {
                        new ChunkBorderDisplay((PlayerHoppers) this.viewer, this.hopper);
                    } else {
                        new SuctionDisplay((PlayerHoppers) this.viewer, this.hopper);
                    }

                    this.refresh();
                    return false;
                }
            }

            return this.tryUpgrade(event, upgrade);
        });
        ButtonFactory.addButton(this, "name", null, new String[]{"{name}"}, () -> {
            String name = this.hopper.getName();
            // Shows the custom name, or the none message when the hopper has no name.
            return new String[]{name == null ? this.getMessages().getString("none") : name};
        }, null, null, event -> {
            AbstractNamedHopper.promptRename(this.hopper, (PlayerHoppers) this.viewer, this, (renamed) -> {
                if (renamed) {
                    this.reopen(this.hopper);
                }

            });
            // Returns at once; the rename finishes later through the callback, which reopens the
            // menu only when it reports a successful rename.
            return false;
        });
    }

    private boolean tryUpgrade(InventoryClickEvent event, HopperSetting upgrade) {
        // Checks run in this order: max level, then permission, then payment, so money is taken
        // only after the first two pass.
        HopperLevel next = this.hopper.getConfig().getNextLevel(this.hopper.getSetting(upgrade));
        if (next == null) {
            Messages.send(this, "failure_max", event);
            return false;
        } else if (!this.checkUpgradePermission(event, upgrade)) {
            return false;
        } else if (!UpgradeableHoppers.instance.economyIntegration.take(this.viewer.getPlayer(), next.cost)) {
            // When take fails nothing changes, and the message shows the next level's formatted
            // cost.
            Messages.send(this, "failure_cost", event, new String[]{"{cost}"}, () -> new String[]{EconomyFormat.format(next.cost)}, null, null);
            return false;
        } else {
            // The level is stored before the rebuild, so the new menu reads the upgraded value.
            this.hopper.setSetting(next);
            this.addUpgradeButton(upgrade);
            this.reopen(this.hopper);
            return true;
        }
    }

    /**
     * Shows the menu again, built anew for the hopper.
     */
    private void reopen(HopperImpl hopper) {
        // Closes first so this menu releases the hopper, then builds the new menu from this menu's
        // user and parent fields; the new menu registers itself with the hopper when it opens.
        this.close();
        new HopperMenu(this.user, this.parent, hopper).open();
    }
}
