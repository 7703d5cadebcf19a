import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Singleton that carries the player's online identity and posts requests to the game's server,
 * whose address is the system property smashing.server.
 */
public final class NetworkClient {
   private static NetworkClient instance;
   public String playerName;
   public String sessionToken;

   public static synchronized NetworkClient getInstance() {
      if(instance == null) {
         instance = new NetworkClient();
      }

      return instance;
   }

   private NetworkClient() {
   }

   /**
    * Posts request and returns the reply body, or null when the server can't be reached or
    * answers other than 200.
    */
   public final byte[] send(int requestId, Object context, byte[] request, byte flag) {
      String url = System.getProperty("smashing.server");
      HttpConnection connection = null;
      try {
         connection = (HttpConnection)Connector.open(url == null ? "http://localhost:8080/" : url);
         connection.setRequestMethod(HttpConnection.POST);
         connection.setRequestProperty("Content-Type", "application/octet-stream");
         OutputStream out = connection.openOutputStream();
         out.write(request);
         out.close();
         if(connection.getResponseCode() != HttpConnection.HTTP_OK) {
            return null;
         }

         InputStream in = connection.openInputStream();
         ByteArrayOutputStream reply = new ByteArrayOutputStream();
         int b;
         while((b = in.read()) != -1) {
            reply.write(b);
         }
         in.close();
         return reply.toByteArray();
      } catch (IOException e) {
         return null;
      } finally {
         try {
            if(connection != null) {
               connection.close();
            }
         } catch (IOException e) {
         }
      }
   }
}
