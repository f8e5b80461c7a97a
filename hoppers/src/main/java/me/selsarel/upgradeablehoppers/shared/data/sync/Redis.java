/*
 * One publishing connection is kept and reopened when it is missing or has dropped, while each
 * subscribe opens its own connection and reads it on a daemon thread. Both paths turn Jedis
 * failures into IOException, and open sends the credentials from the settings.
 */
package me.selsarel.upgradeablehoppers.shared.data.sync;

import java.io.IOException;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import redis.clients.jedis.DefaultJedisClientConfig;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPubSub;
import redis.clients.jedis.exceptions.JedisException;

/**
 * A Redis connection for publishing and subscribing.
 */
public class Redis {
  private final RedisSettings settings;
  @Nullable
  private Jedis publisher;

  public Redis(@NotNull RedisSettings settings) {
    this.settings = settings;
  }

  /**
   * synchronized, so every caller shares the one publisher connection and two calls never open it
   * at the same time.
   */
  public synchronized void publish(String channel, String message) throws IOException {
    try {
      if (this.publisher == null || !this.publisher.isConnected()) {
        this.publisher = open();
      }

      this.publisher.publish(channel, message);
    } catch (JedisException e) {
      throw new IOException(e);
    }
  }

  /**
   * Reads the channel's messages on a background thread until the connection is closed.
   */
  public void subscribe(String channel, BiConsumer<String, String> receiver, Runnable onClose) throws IOException {
    Jedis jedis;
    try {
      jedis = open();
    } catch (JedisException e) {
      throw new IOException(e);
    }

    JedisPubSub subscription = new JedisPubSub() {
      @Override
      public void onMessage(String channel, String message) {
        receiver.accept(channel, message);
      }
    };
    // jedis.subscribe blocks until the subscription ends, so it runs on this thread;
    // try-with-resources closes the connection, and onClose runs however the loop stops, a
    // JedisException included.
    Thread thread = new Thread(() -> {
      try (jedis) {
        jedis.subscribe(subscription, channel);
      } catch (JedisException ignored) {
      } finally {
        onClose.run();
      }
    }, "UpgradeableHoppers-Redis");
    // A daemon thread doesn't keep the JVM running when it exits.
    thread.setDaemon(true);
    thread.start();
  }

  private Jedis open() {
    DefaultJedisClientConfig.Builder config = DefaultJedisClientConfig.builder();
    // A username is sent only together with a non-empty password; with no password, neither one is
    // set.
    if (this.settings.password != null && !this.settings.password.isEmpty()) {
      config.password(this.settings.password);
      if (this.settings.username != null && !this.settings.username.isEmpty()) {
        config.user(this.settings.username);
      }
    }

    Jedis jedis = new Jedis(new HostAndPort(this.settings.address, this.settings.port), config.build());
    jedis.connect();
    return jedis;
  }

  /**
   * Immutable connection values; open reads the address, port, username and password.
   */
  public static class RedisSettings {
    public final String address;
    public final int port;
    public final String username;
    public final String password;
    public final int databaseIndex;
    public final String serverName;
    public final boolean master;

    public RedisSettings(String address, int port, String username, String password, int databaseIndex, String serverName, boolean master) {
      this.address = address;
      this.port = port;
      this.username = username;
      this.password = password;
      this.databaseIndex = databaseIndex;
      this.serverName = serverName;
      this.master = master;
    }
  }
}
