// Stand-in server (not a Bukkit type): the console command sender; it records every message and may echo it to standard output.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.permissions.Permission;

final class ConsoleSender implements ConsoleCommandSender {
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private volatile boolean echo;

    void setEcho(boolean echo) {
        this.echo = echo;
    }

    List<String> getMessages() {
        return new ArrayList<>(messages);
    }

    @Override
    public void sendMessage(String message) {
        // Every message is kept for getMessages and printed only while echo is on, whereas a
        // server console always prints it.
        messages.add(message);
        if (echo) {
            System.out.println(ChatColor.stripColor(message));
        }
    }

    @Override
    public Server getServer() {
        return Bukkit.getServer();
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of server console");
    }

    @Override
    public boolean isPermissionSet(String name) {
        return false;
    }

    @Override
    public boolean isPermissionSet(Permission perm) {
        return false;
    }

    // The console is an operator: a node counts by its default for operators; an unknown node is granted.
    @Override
    public boolean hasPermission(String name) {
        Permission permission = Bukkit.getPluginManager().getPermission(name);
        return permission == null ? Permission.DEFAULT_PERMISSION.getValue(true) : permission.getDefault().getValue(true);
    }

    @Override
    public boolean hasPermission(Permission perm) {
        return perm.getDefault().getValue(true);
    }

    @Override
    public java.util.Set<org.bukkit.permissions.PermissionAttachmentInfo> getEffectivePermissions() {
        return new java.util.HashSet<>();
    }
}
