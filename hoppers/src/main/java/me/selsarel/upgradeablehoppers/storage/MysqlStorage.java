/*
 * MySQL backend for SqlStorage. It supplies the MySQL dialect, a JDBC URL built from config, and
 * two upsert statements, one for hopper rows and one for link rows.
 */
package me.selsarel.upgradeablehoppers.storage;

import me.selsarel.upgradeablehoppers.config.PluginConfig;
import me.selsarel.upgradeablehoppers.framework.database.sql.dialect.Dialect;

import org.jetbrains.annotations.NotNull;

public class MysqlStorage extends SqlStorage {

    public MysqlStorage() {
        // On a duplicate id, only levels, links, status, name and flags are rewritten, so type,
        // owner and coordinates keep their first values. The link statement likewise updates only
        // mode, items, strict, name and sort. {0} takes the table name.
        super(StorageType.MYSQL, 1008, "INSERT INTO {0} (id, type, owner, x, y, z, xc, zc, levels, links, flags, status, name) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE levels = VALUES(levels), links = VALUES(links), status = VALUES(status), name = VALUES(name), flags = VALUES(flags);", "INSERT INTO {0} (id, hopper, x, y, z, type, mode, items, strict, name, sort)VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ON DUPLICATE KEY UPDATE mode = VALUES(mode), items = VALUES(items), strict = VALUES(strict), name = VALUES(name), sort = VALUES(sort);");
    }

    @Override
    public @NotNull Dialect getDialect() {
        return Dialect.MYSQL;
    }

    @Override
    protected String getJdbcUrl() {
        var settings = PluginConfig.getInstance();
        var ip = settings.getString("database.mysql.ip-address");
        var port = settings.getString("database.mysql.port");
        var db = settings.getString("database.mysql.database");
        return "jdbc:mysql://" + ip + ":" + port + "/" + db + "?useSSL=false&allowPublicKeyRetrieval=true&autoReconnect=true&characterEncoding=utf8";
    }
}
