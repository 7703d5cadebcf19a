/*
 * A plain stand-in for Smashing's online game server, which can't be had: it answers the game's
 * requests over HTTP POST from memory. Start it with: java stubs/GameServer.java 8080
 * Requests (first byte): 1 take a nickname, 2 log in, 15 submit a score, 14 fetch scores.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GameServer {
   private final Map<String, String> tokens = new HashMap<>();
   private final Map<String, List<Object[]>> boards = new HashMap<>();

   public static void main(String[] args) throws IOException {
      start(Integer.parseInt(args.length > 0 ? args[0] : "8080"));
   }

   public static HttpServer start(int port) throws IOException {
      GameServer game = new GameServer();
      HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
      server.createContext("/", exchange -> {
         byte[] reply;
         try (DataInputStream in = new DataInputStream(exchange.getRequestBody())) {
            reply = game.answer(in);
         } catch (IOException e) {
            reply = new byte[]{0};
         }
         exchange.sendResponseHeaders(200, reply.length);
         try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
         }
      });
      server.start();
      System.out.println("GameServer listening on port " + server.getAddress().getPort());
      return server;
   }

   synchronized byte[] answer(DataInputStream in) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      switch (in.readByte()) {
         case 1: {
            String name = in.readUTF();
            in.readUTF();
            String nickName = in.readUTF();
            in.readInt();
            // A nickname belongs to the player registered under it; anyone else is refused.
            if (tokens.containsKey(nickName) && !nickName.equals(name)) {
               out.writeByte(0);
            } else {
               String token = UUID.randomUUID().toString();
               tokens.put(nickName, token);
               out.writeByte(1);
               out.writeUTF(token);
            }
            break;
         }
         case 2: {
            in.readUTF();
            String nickName = in.readUTF();
            out.writeByte(in.readUTF().equals(tokens.get(nickName)) ? 1 : 0);
            break;
         }
         case 15: {
            String board = in.readUTF();
            in.readBoolean();
            int score = in.readInt();
            String player = in.readBoolean() ? in.readUTF() : null;
            String token = in.readBoolean() ? in.readUTF() : null;
            String data = in.readBoolean() ? in.readUTF() : "";
            int[] values = new int[in.readInt()];
            for (int i = 0; i < values.length; i++) {
               values[i] = in.readInt();
            }
            if (player == null || token == null || !token.equals(tokens.get(player))) {
               out.writeByte(0);
               break;
            }
            List<Object[]> entries = boards.computeIfAbsent(board, b -> new ArrayList<>());
            entries.add(new Object[]{player, score, data, values});
            entries.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
            out.writeByte(1);
            break;
         }
         case 14: {
            List<Object[]> entries = boards.getOrDefault(in.readUTF(), new ArrayList<>());
            in.readBoolean();
            String filter = in.readBoolean() ? in.readUTF() : null;
            int start = filter == null ? in.readInt() : -1;
            int count = in.readInt();
            // With a player filter the window is centred on that player's best entry.
            for (int i = 0; filter != null && start < 0 && i < entries.size(); i++) {
               if (entries.get(i)[0].equals(filter)) {
                  start = Math.max(0, i - count / 2);
               }
            }
            if (start < 0) {
               out.writeByte(0);
               break;
            }
            return scores(entries, start, count);
         }
         default:
            out.writeByte(0);
      }
      return buffer.toByteArray();
   }

   private static byte[] scores(List<Object[]> entries, int start, int count) throws IOException {
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buffer);
      int end = Math.min(entries.size(), start + Math.max(0, count));
      out.writeByte(1);
      out.writeInt(Math.max(0, end - start));
      out.writeInt(start + 1);
      for (int i = start; i < end; i++) {
         Object[] entry = entries.get(i);
         out.writeUTF((String) entry[0]);
         out.writeUTF(String.valueOf(entry[1]));
         out.writeUTF((String) entry[2]);
         int[] values = (int[]) entry[3];
         out.writeInt(values.length);
         for (int value : values) {
            out.writeInt(value);
         }
      }
      return buffer.toByteArray();
   }
}
