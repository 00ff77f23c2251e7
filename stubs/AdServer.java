/*
 * Stand-in for the game's ad server (not the real service): a small HTTP server on 127.0.0.1
 * that answers every request with one plain placeholder ad in the format that the loader class
 * m reads: click url and banner text (UTF), the frame count (int), then per frame its delay in
 * ms and its PNG (int, int length, bytes). Start it with the port as its argument.
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class AdServer implements HttpHandler {
    private final int port;

    private AdServer(int port) {
        this.port = port;
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new AdServer(port));
        server.start();
        System.out.println("ad server on http://127.0.0.1:" + port + "/");
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeUTF("http://127.0.0.1:" + port + "/click");
        out.writeUTF("Placeholder ad: this space is for rent.");
        Color[] colors = { new Color(0x3050A0), new Color(0xA05030) };
        out.writeInt(colors.length);
        for (int i = 0; i < colors.length; i++) {
            out.writeInt(1000);
            byte[] png = banner(colors[i]);
            out.writeInt(png.length);
            out.write(png);
        }
        byte[] bytes = body.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream response = exchange.getResponseBody();
        response.write(bytes);
        response.close();
    }

    // A plain 200x40 banner of one colour with a light border.
    private static byte[] banner(Color color) throws IOException {
        BufferedImage image = new BufferedImage(200, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 200, 40);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, 199, 39);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
