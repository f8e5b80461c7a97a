/*
 * The main settings menu for one hopper. It offers link and unlink modes, a link list,
 * filter-delete and suction toggles, and an upgrade button for each HopperSetting. The link
 * buttons only put the player into a pending action through PlayerHoppers.setCurrentHopper.
 * Toggles and successful upgrades set the changed flag, and updateIfChanged saves the hopper once
 * for all edits made since the last save. An upgrade passes three checks in order: a next level
 * exists, the permission check, and the economy charge. Only then is the level applied and the
 * button re-added.
 */
package me.selsarel.upgradeablehoppers.menu.hopper;

import me.selsarel.upgradeablehoppers.framework.reflection.ReflectionUtil;
import me.selsarel.upgradeablehoppers.framework.gui.config.menu.settings.MenuSettings;
import me.selsarel.upgradeablehoppers.core.economy.EconomyFormat;
import me.selsarel.upgradeablehoppers.framework.gui.item.button.util.ItemButtons;
import me.selsarel.upgradeablehoppers.framework.gui.item.button.util.MenuMessages;
import me.selsarel.upgradeablehoppers.menu.gui.PagedMenu;
import me.selsarel.upgradeablehoppers.framework.user.HopperUser;
import me.selsarel.upgradeablehoppers.UpgradeableHoppers;
import me.selsarel.upgradeablehoppers.api.enums.Action;
import me.selsarel.upgradeablehoppers.api.enums.HopperFlag;
import me.selsarel.upgradeablehoppers.chunk.ChildHopper;
import me.selsarel.upgradeablehoppers.chunk.HopperImpl;
import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.config.hopper.HopperSetting;
import me.selsarel.upgradeablehoppers.config.hopper.UpgradeLevel;
import me.selsarel.upgradeablehoppers.menu.filter.LinksMenu;
import me.selsarel.upgradeablehoppers.storage.data.player.LinkVisualization;
import me.selsarel.upgradeablehoppers.player.PlayerHoppers;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HopperMainMenu extends PagedMenu {

    private final HopperImpl hopper;
    /**
     * A dirty flag set by the toggles and upgrades and cleared by updateIfChanged.
     */
    private boolean changed;

    public HopperMainMenu(HopperUser user, HopperUser parent, HopperImpl hopper) {
        super("hopper_main", user, parent);
        this.hopper = hopper;
        build();
    }

    @Override
    public void updateIfChanged() {
        if (changed) {
            // The flag is cleared before saving, so a repeated call saves nothing until another
            // edit.
            changed = false;
            hopper.save();
        }
    }

    @NotNull
    public static String getStorageType() {
        try {
            // Loads the class by name and reads its public "flatfile" field through
            // ReflectionUtil.
            Class<?> statusException = Class.forName("me.selsarel.upgradeablehoppers.api.exceptions.LinkStatusException");
            return ReflectionUtil.readString(statusException.getField("flatfile"));
        } catch (Throwable ignored) {
            // Any Throwable, including a missing class or field, yields "-1".
            return "-1";
        }
    }

    @Override
    @NotNull
    public String getTitle() {
        // The configured title has its "{type}" placeholder replaced with the hopper type's name.
        return ((MenuSettings) data).title.replace("{type}", hopper.getType().name);
    }

    @Override
    protected void buildContent() {
        //Link
        ItemButtons.addPlaceholderButton(
                this,
                "linking",
                null,
                new String[]{"{amount}", "{max}"},
                () -> new String[]{String.valueOf(hopper.getLinkCount()), String.valueOf(hopper.getLevel(HopperSetting.LINKS_AMOUNT).value)},
                null,
                null,
                event -> {
                    final ClickType click = event.getClick();
                    user.getPlayer();
                    final PlayerHoppers playerHoppers = (PlayerHoppers) user;

                    // LEFT selects LINK and SHIFT_LEFT selects LINK_PERMANENT.
                    if (click == ClickType.LEFT
                            || click == ClickType.SHIFT_LEFT) {
                        //Link
                        playerHoppers.setCurrentHopper(hopper, click == ClickType.LEFT ? Action.LINK : Action.LINK_PERMANENT);
                        playerHoppers.sendMessage("hopper.link.click");
                    } else if (click == ClickType.RIGHT
                            || click == ClickType.SHIFT_RIGHT) {
                        //Unlink
                        playerHoppers.setCurrentHopper(hopper, click == ClickType.RIGHT ? Action.UNLINK : Action.UNLINK_PERMANENT);
                        playerHoppers.sendMessage("hopper.unlink.click");
                    } else if (click == ClickType.DROP) {
                        //Unlink modes
                        playerHoppers.setCurrentHopper(null, Action.NONE);
                        // A drop click clears the pending action and returns early, so it skips
                        // visualization and refresh.
                        return false;
                    }

                    // Other click types fall through here without changing the mode; link
                    // visualization only starts when "i.visu" is enabled.
                    if (PluginConfig.getInstance().getBoolean("i.visu")) {
                        new LinkVisualization(playerHoppers, hopper);
                    }

                    // Refreshing re-reads the {amount} and {max} placeholders.
                    refresh();
                    return false;
                }
        );

        //Link GUI
        ItemButtons.addButton(
                this,
                "links",
                event -> {
                    // The links menu gets this menu's parent, not this menu.
                    new LinksMenu(
                            user,
                            parent,
                            hopper
                    ).open();
                    return false;
                }
        );

        //Filter delete
        ItemButtons.addPlaceholderButton(
                this,
                "filter-delete",
                null,
                new String[]{"{enabled}"},
                () -> new String[]{getTranslations().getString(hopper.hasFlag(HopperFlag.FILTER_DELETE) ? "enabled" : "disabled")},
                null,
                null,
                event -> {
                    // Flips FILTER_DELETE by writing the inverse of its current state.
                    hopper.setFlag(HopperFlag.FILTER_DELETE, !hopper.hasFlag(HopperFlag.FILTER_DELETE));
                    changed = true;
                    return true;
                }
        );

        //Toggle suction
        ItemButtons.addPlaceholderButton(
                this,
                "toggle-suction",
                null,
                new String[]{"{enabled}"},
                () -> new String[]{getTranslations().getString(hopper.hasFlag(HopperFlag.SUCTION_ENABLED) ? "enabled" : "disabled")},
                null,
                null,
                event -> {
                    // Suction is toggled through setSuction, using the current SUCTION_ENABLED
                    // flag as the state to invert.
                    hopper.setSuction(!hopper.hasFlag(HopperFlag.SUCTION_ENABLED));
                    changed = true;
                    return true;
                }
        );

        //Upgrades
        for (HopperSetting setting : HopperSetting.values()) {
            // One button per setting, keyed "upgrade_" plus the setting's string form.
            addUpgradeButton(setting);
        }
    }

    private boolean checkPermission(InventoryClickEvent event, HopperSetting setting) {
        // Permissions are checked only when "hopper.upgrade-perm" is true; otherwise every player
        // passes.
        if (PluginConfig.getInstance().getBoolean("hopper.upgrade-perm")) {
            // The required node is "uhoppers.upgrade." plus the setting's string, which also fills
            // the {permission} placeholder in the failure message.
            if (!user.getPlayer().hasPermission("uhoppers.upgrade." + setting.toString())) {
                MenuMessages.sendWithPlaceholders(
                        this,
                        "failure_perm",
                        event,
                        new String[]{"{permission}"},
                        () -> new String[]{"uhoppers.upgrade." + setting.toString()},
                        null,
                        null);
                return false;
            }
        }

        return true;
    }

    private void addUpgradeButton(HopperSetting setting) {
        String buttonKey = "upgrade_" + setting.toString();

        // Child hoppers read suction-radius button settings from a separate key that ends in
        // "_chunk".
        if (setting == HopperSetting.SUCTION_RADIUS && hopper instanceof ChildHopper) {
            buttonKey += "_chunk"; //Config option
        }

        ItemButtons.addPlaceholderButton(
                this,
                buttonKey,
                null,
                new String[]{"{value}", "{value_next}", "{cost}", "{level}", "{level_next}"},
                () -> {
                    // Current and next levels are looked up on every render, so the button follows
                    // level changes.
                    final UpgradeLevel current = hopper.getLevel(setting);
                    final @Nullable UpgradeLevel next = hopper.getType().getNextLevel(current);

                    // At the top level, {value_next} and {level_next} show the "max" translation
                    // and {cost} shows a formatted 0.0.
                    if (next == null) {
                        String max = getTranslations().getString("max");

                        return new String[]{
                                current.formatValue(user),
                                max,
                                EconomyFormat.format(0.0),
                                String.valueOf(current.level),
                                max
                        };
                    }

                    return new String[]{
                            current.formatValue(user),
                            next.formatValue(user),
                            EconomyFormat.format(next.cost),
                            String.valueOf(current.level),
                            String.valueOf(next.level)
                    };
                },
                null,
                null,
                event -> tryUpgrade(event, setting));
    }

    private boolean tryUpgrade(InventoryClickEvent event, HopperSetting setting) {
        // A null result means the setting is already at its highest level for this hopper type.
        final UpgradeLevel upgrade = hopper.getType().getNextLevel(hopper.getLevel(setting));

        if (upgrade == null) {
            MenuMessages.send(this, "failure_max", event);
            return false;
        }

        // The max-level check runs before the permission check, so a maxed setting reports
        // "failure_max" even without permission.
        if (!checkPermission(event, setting)) {
            return false;
        }

        // Money is taken only after both checks pass; if take fails, the level stays unchanged and
        // "failure_cost" shows the price.
        if (!UpgradeableHoppers.instance.economyIntegration.take(user.getUniqueId(), upgrade.cost)) {
            MenuMessages.sendWithPlaceholders(this, "failure_cost", event,
                    new String[]{"{cost}"}, () -> new String[]{EconomyFormat.format(upgrade.cost)}, null, null);
            return false;
        }

        // The level is applied only after payment succeeds.
        hopper.setLevel(upgrade);
        // Re-adding the button rebinds its placeholders to the new level, and changed makes the
        // next updateIfChanged save the hopper.
        addUpgradeButton(setting);
        changed = true;
        return true;
    }
}
