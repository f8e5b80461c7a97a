package me.selsarel.upgradeablehoppers.shared.data.sync;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Redis connection for publishing and subscribing, spoken in the plain Redis protocol.
 */
public class Redis {
  private final RedisSettings settings;
  @Nullable
  private Socket publisher;
  @Nullable
  private Socket subscriber;

  public Redis(@NotNull RedisSettings settings) {
    this.settings = settings;
  }

  public synchronized void publish(String channel, String message) throws IOException {
    if (this.publisher == null || this.publisher.isClosed()) {
      this.publisher = open();
    }

    try {
      command(this.publisher, "PUBLISH", channel, message);
    } catch (IOException e) {
      this.publisher.close();
      this.publisher = null;
      throw e;
    }
  }

  /**
   * Reads the channel's messages on a background thread until the connection is closed.
   */
  public void subscribe(String channel, BiConsumer<String, String> receiver, Runnable onClose) throws IOException {
    Socket socket = open();
    this.subscriber = socket;
    write(socket.getOutputStream(), "SUBSCRIBE", channel);
    Thread thread = new Thread(() -> {
      try {
        InputStream in = socket.getInputStream();
        while (!socket.isClosed()) {
          Object reply = read(in);
          if (reply instanceof List && ((List<?>) reply).size() == 3 && "message".equals(((List<?>) reply).get(0))) {
            receiver.accept((String) ((List<?>) reply).get(1), (String) ((List<?>) reply).get(2));
          }
        }
      } catch (IOException ignored) {
      } finally {
        onClose.run();
      }
    }, "UpgradeableHoppers-Redis");
    thread.setDaemon(true);
    thread.start();
  }

  public synchronized void close() throws IOException {
    if (this.publisher != null) {
      this.publisher.close();
    }

    if (this.subscriber != null) {
      this.subscriber.close();
    }
  }

  private Socket open() throws IOException {
    Socket socket = new Socket(this.settings.address, this.settings.port);
    if (this.settings.password != null && !this.settings.password.isEmpty()) {
      if (this.settings.username != null && !this.settings.username.isEmpty()) {
        command(socket, "AUTH", this.settings.username, this.settings.password);
      } else {
        command(socket, "AUTH", this.settings.password);
      }
    }

    return socket;
  }

  private static Object command(Socket socket, String... args) throws IOException {
    write(socket.getOutputStream(), args);
    return read(socket.getInputStream());
  }

  private static void write(OutputStream out, String... args) throws IOException {
    StringBuilder builder = new StringBuilder("*").append(args.length).append("\r\n");
    for (String arg : args) {
      builder.append('$').append(arg.getBytes(StandardCharsets.UTF_8).length).append("\r\n").append(arg).append("\r\n");
    }

    out.write(builder.toString().getBytes(StandardCharsets.UTF_8));
    out.flush();
  }

  private static Object read(InputStream in) throws IOException {
    int type = in.read();
    String line = readLine(in);
    switch (type) {
      case '+':
      case ':':
        return line;
      case '-':
        throw new IOException("Redis error: " + line);
      case '$': {
        int length = Integer.parseInt(line);
        if (length < 0) {
          return null;
        }

        byte[] data = in.readNBytes(length + 2);
        return new String(data, 0, length, StandardCharsets.UTF_8);
      }
      case '*': {
        int size = Integer.parseInt(line);
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
          list.add(read(in));
        }

        return list;
      }
      default:
        throw new IOException("Connection to Redis closed.");
    }
  }

  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    int c;
    while ((c = in.read()) != -1 && c != '\n') {
      if (c != '\r') {
        buffer.write(c);
      }
    }

    return buffer.toString(StandardCharsets.UTF_8);
  }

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
