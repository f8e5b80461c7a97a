package me.selsarel.upgradeablehoppers.core.util.version;

import me.selsarel.upgradeablehoppers.core.version.support.VersionSupport;

/**
 * The version-specific behaviour object under the name the validation uses.
 */
public interface ServerVersion extends VersionSupport {
}
