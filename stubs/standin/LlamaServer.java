// Stands in for the native llama-server program (libllama_server_exec.so and its GPU/NPU variants in nativeLibraryDir).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Takes llama-server's command line, reads its key file at once (the caller deletes it once the
 * server is ready), "loads" the model (reads it through), logs the lines llama-server logs about
 * context and buffers, and serves GET /health (503 while loading, then 200) and GET /slots with the
 * Bearer key. No inference.
 */
public final class LlamaServer {
    private static volatile boolean loaded;

    public static void main(String[] argv) throws Exception {
        Map<String, String> flags = new HashMap<>();
        for (int index = 0; index < argv.length; index++) {
            if (argv[index].startsWith("-") && index + 1 < argv.length && !argv[index + 1].startsWith("--")) {
                flags.put(argv[index], argv[index + 1]);
            }
        }
        int port = Integer.parseInt(flags.get("--port"));
        String key = flags.containsKey("--api-key-file")
                ? new String(Files.readAllBytes(new File(flags.get("--api-key-file")).toPath()), StandardCharsets.UTF_8).trim() : null;
        File model = new File(flags.get("-m"));
        int context = Integer.parseInt(flags.getOrDefault("-c", "4096"));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 8);
        server.createContext("/health", exchange -> {
            if (loaded) {
                reply(exchange, 200, "{\"status\":\"ok\"}");
            } else {
                reply(exchange, 503, "{\"error\":{\"code\":503,\"message\":\"Loading model\"}}");
            }
        });
        server.createContext("/slots", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (key != null && !("Bearer " + key).equals(auth)) {
                reply(exchange, 401, "{\"error\":{\"code\":401,\"message\":\"Invalid API Key\"}}");
            } else {
                reply(exchange, 200, "[{\"id\":0,\"n_ctx\":" + context + ",\"is_processing\":false}]");
            }
        });
        server.start();
        System.out.println("main: server is listening on http://127.0.0.1:" + port + " - starting the main loop");
        if (!model.isFile()) {
            System.out.println("llama_model_load: error loading model: failed to open " + model);
            System.exit(1);
        }
        byte[] magic = new byte[4];
        try (java.io.InputStream input = new java.io.FileInputStream(model)) {
            if (input.read(magic) != 4 || !"GGUF".equals(new String(magic, StandardCharsets.US_ASCII))) {
                System.out.println("llama_model_load: error loading model: invalid magic characters");
                System.exit(1);
            }
        }
        long bytes = 0;
        try (java.io.InputStream input = new java.io.FileInputStream(model)) {
            byte[] buffer = new byte[65536];
            for (int read; (read = input.read(buffer)) > 0; ) {
                bytes += read;
            }
        }
        System.out.printf("load_tensors:   CPU_Mapped model buffer size = %.2f MiB%n", bytes / 1048576.0);
        System.out.println("llama_context: n_seq_max     = 1");
        System.out.println("llama_context: n_ctx         = " + context);
        System.out.println("llama_context: n_ctx_seq     = " + context);
        System.out.printf("llama_kv_cache:        CPU KV buffer size = %.2f MiB%n", context * 2 * 1024 / 1048576.0);
        System.out.printf("llama_context:        CPU compute buffer size = %.2f MiB%n", context * 64 / 1048576.0);
        System.out.flush();
        loaded = true;
        System.out.println("main: model loaded");
        System.out.flush();
        Thread.currentThread().join();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(bytes);
        }
    }
}
