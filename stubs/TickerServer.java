// Stand-in for the exchange's ticker price API (GET /api/v3/ticker/price), which can't be reached
// here. JDK only. Run: java stubs/TickerServer.java PORT PRICES_FILE
// The prices file holds one SYMBOL=price a line; it is read at each request, so prices can change
// while the app runs. With ?symbol=X it answers {"symbol":"X","price":"..."}, without it the array
// of all of them, and for a symbol not in the file HTTP 400 with a JSON error.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

public class TickerServer
{
    public static void main(String[] args) throws IOException
    {
        int port = Integer.parseInt(args[0]);
        Path pricesFile = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v3/ticker/price", exchange -> answer(exchange, readPrices(pricesFile)));
        server.start();
        System.out.println("Ticker stand-in on http://127.0.0.1:" + port + "/api/v3/ticker/price");
    }

    private static Map<String, String> readPrices(Path pricesFile) throws IOException
    {
        Map<String, String> prices = new LinkedHashMap<>();
        for (String line : Files.readAllLines(pricesFile))
        {
            int equals = line.indexOf('=');
            if (equals > 0 && !line.startsWith("#")) {prices.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());}
        }
        return prices;
    }

    private static void answer(HttpExchange exchange, Map<String, String> prices) throws IOException
    {
        String symbol = null;
        String query = exchange.getRequestURI().getQuery();
        for (String parameter : query == null ? new String[0] : query.split("&"))
        {
            if (parameter.startsWith("symbol=")) {symbol = parameter.substring("symbol=".length());}
        }

        int status = 200;
        String body;
        if (symbol == null)
        {
            StringJoiner all = new StringJoiner(",", "[", "]");
            prices.forEach((name, price) -> all.add(ticker(name, price)));
            body = all.toString();
        }
        else if (prices.containsKey(symbol)) {body = ticker(symbol, prices.get(symbol));}
        else
        {
            // Any symbol missing from the file gets a 400 whose JSON holds only msg, while the
            // exchange's error body also carries a numeric code.
            status = 400;
            body = "{\"msg\":\"Unknown symbol " + symbol + "\"}";
        }

        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {out.write(bytes);}
    }

    private static String ticker(String symbol, String price)
    {
        // Prices go out exactly as written in the file, whereas the exchange sends them with eight
        // decimals.
        return "{\"symbol\":\"" + symbol + "\",\"price\":\"" + price + "\"}";
    }
}
