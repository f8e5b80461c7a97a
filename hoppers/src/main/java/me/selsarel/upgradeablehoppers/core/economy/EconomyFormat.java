/*
 * Holds the plugin's money formatting in static state. init reads the normal pattern, the short
 * pattern and the language from the config, then builds the shared DecimalFormat. format renders
 * amounts with it, formatShort shortens amounts of 1000 or more, and the round helpers use
 * BigDecimal HALF_UP. Until init succeeds, a DecimalFormat with default settings and the built-in
 * short pattern are used.
 */
package me.selsarel.upgradeablehoppers.core.economy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

import me.selsarel.upgradeablehoppers.core.economy.integration.ItemIntegration;
import me.selsarel.upgradeablehoppers.core.economy.provider.ExpEconomyIntegration;
import me.selsarel.upgradeablehoppers.core.PluginCore;
import me.selsarel.upgradeablehoppers.core.util.TextKit;
import me.selsarel.upgradeablehoppers.api.framework.economy.EconomyIntegration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EconomyFormat {
    /**
     * Stays the short pattern unless a configured one contains "{value}".
     */
    private static String shortFormat = "${value}k";
    private static DecimalFormat formatter = new DecimalFormat();

    private EconomyFormat() {
    }

    public static void init(EconomyIntegration economy) {
        String pattern = PluginCore.getInstance().getConfig().getString("general.eco-format.normal");
        if (pattern == null) pattern = "$#,##0.00";

        // Only when the pattern equals the default (including when the option is missing) do item
        // and experience economies get a unit name instead of a currency sign. Experience gives "#
        // experience"; an item gives its title-cased material name with underscores turned into
        // spaces, followed by "(s)".
        if (pattern.equals("$#,##0.00")) {
            if (economy instanceof ItemIntegration || economy instanceof ExpEconomyIntegration) {
                pattern = "# " + (economy instanceof ExpEconomyIntegration ? "experience" : TextKit.toTitleCase(((ItemIntegration) economy).getItemStack(null).getType().toString()).replace("_", " ") + "(s)");
            }
        }

        @Nullable Locale locale = null;
        @NotNull String languageName = PluginCore.getInstance().getConfig().getText("general.language");

        try {
            // The config may write tags as "en_US", so underscores are swapped to hyphens first.
            // locale stays null only if this call throws.
            locale = Locale.forLanguageTag(languageName.replace("_", "-"));
        } catch (Throwable e) {
            PluginCore.logError("Failed to parse locale option.", e);
        }

        if (locale == null) {
            PluginCore.logWarning("Configured language name does not represent an official locale. Currency format may be invalid. Configured value: " + languageName);
            locale = Locale.ENGLISH;
        } else if (locale == Locale.FRENCH || locale == Locale.FRANCE || locale == Locale.CANADA_FRENCH) {
            // French locales are formatted with English symbols
            locale = Locale.ENGLISH;
        }

        String shortPattern = PluginCore.getInstance().getConfig().getString("general.eco-format.short");
        if (shortPattern != null) {
            if (shortPattern.contains("{value}")) {
                shortFormat = shortPattern;
            } else {
                PluginCore.logWarning("Invalid short eco format. Must contain \"{value}\". Option: general.eco-format.short");
            }
        }

        // If the pattern fails, the previous formatter stays. A locale without a country, such as
        // Locale.ENGLISH, has no currency, so the currency is set only for one with a country.
        try {
            formatter = new DecimalFormat(TextKit.sanitizePattern(pattern));
            formatter.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(locale));
            // Locale.ENGLISH has an empty country, so no currency is set for it. An unsupported
            // country makes Currency.getInstance throw IllegalArgumentException, which the catch
            // below logs.
            if (!locale.getCountry().isEmpty()) {
                formatter.setCurrency(Currency.getInstance(locale));
            }
        } catch (IllegalArgumentException e) {
            PluginCore.logWarning("Invalid economy decimal format pattern. Please edit the config option: general.eco-format.normal. Error: " + e.getMessage());
        }
    }

    public static String formatShort(Double d) {
        // Amounts below 1000 use the full formatter. For example, 1250 becomes roundTo(1.25, 1) =
        // 1.3, which gives "$1.3k" with the default short pattern.
        if (d < 1000) {
            return format(d);
        }
        return shortFormat.replace("{value}", String.valueOf(roundTo(d / 1000, 1)));
    }

    public static String format(@Nullable Double d) {
        // A null amount is formatted as zero.
        return d == null ? formatter.format(0) : formatter.format(d);
    }

    public static double round(double value) {
        return roundTo(value, 2);
    }

    public static double roundTo(double value, int decimals) {
        // new BigDecimal(double) keeps the exact binary value, so 2.675 (stored just below that)
        // rounds to 2.67 at two decimals, not 2.68.
        return new BigDecimal(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }
}
