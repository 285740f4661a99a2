package merchant;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the merchant web service (https://api.merchant-service.example/1.2.0/), which can't be had here.
 * <p>
 * A small working server on 127.0.0.1 (the JDK's com.sun.net.httpserver) serving the calls that the app's tasks
 * make. Its data lives in memory, seeded from the data file stubs/merchant/merchant-service.json, and every
 * answer is computed from the request and that data. Point the app at it with the system property
 * peldaro.api.url set to {@link #getUrl()}.
 * </p>
 */
public class MerchantService implements HttpHandler {

    public static final String DATA_FILE = "stubs/merchant/merchant-service.json";

    private static final Pattern SHOP_BY_ID = Pattern.compile("/1\\.2\\.0/shops/(\\d+)\\.json");
    private static final Pattern ORDER_BY_ID = Pattern.compile("/1\\.2\\.0/orders/(\\d+)\\.json");

    private final HttpServer mServer;
    private final JSONObject mData;
    private final Map<Long, Integer> mPictures = new HashMap<Long, Integer>();
    private final Map<Long, JSONObject> mCombinations = new HashMap<Long, JSONObject>();
    private final Map<Long, JSONObject> mOrders = new HashMap<Long, JSONObject>();
    private long mLastId = 100;

    private MerchantService(JSONObject data) throws IOException {
        mData = data;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/1.2.0/", this);
    }

    /** Starts the service on a free port of 127.0.0.1, seeded from the data file. */
    public static MerchantService start() throws IOException, JSONException {
        String data = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
        MerchantService service = new MerchantService(new JSONObject(data));
        service.mServer.start();
        return service;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/1.2.0/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** @return the order with that id, as the service keeps it, or null. */
    public synchronized JSONObject getOrder(long id) {
        return mOrders.get(id);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = read(exchange.getRequestBody());
        int code;
        JSONObject answer;
        try {
            synchronized (this) {
                answer = new JSONObject();
                code = route(method, path, query, body, answer);
            }
        } catch (JSONException e) {
            code = 400;
            answer = error("bad request: " + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    /** Answers one request: fills answer and returns the HTTP code. */
    private int route(String method, String path, Map<String, String> query, byte[] body, JSONObject answer)
            throws JSONException {
        Matcher shopById = SHOP_BY_ID.matcher(path);
        Matcher orderById = ORDER_BY_ID.matcher(path);
        if ("GET".equals(method) && path.equals("/1.2.0/shops.json")) {
            return shops("code", query.get("filter['shop_code']"), answer);
        } else if ("GET".equals(method) && shopById.matches()) {
            return shops("id", shopById.group(1), answer);
        } else if ("GET".equals(method) && path.equals("/1.2.0/merchantproducts.json")) {
            answer.put("products", findAll(mData.getJSONArray("products"), "id_shop", query.get("filter['id_shop']")));
            return 200;
        } else if ("POST".equals(method) && path.equals("/1.2.0/customers.json")) {
            JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
            return "1".equals(query.get("auth")) ? login(request, answer) : register(request, answer);
        } else if ("POST".equals(method) && path.equals("/1.2.0/devices.json")) {
            return device(new JSONObject(new String(body, StandardCharsets.UTF_8)), answer);
        } else if ("GET".equals(method) && path.equals("/1.2.0/notifications.json")) {
            JSONObject customer = find(mData.getJSONArray("customers"), "id", query.get("filter['id_customer']"));
            if (customer == null) {
                return fail(answer, 404, "no such customer");
            }
            answer.put("notifications", customer.optJSONArray("notifications"));
            return 200;
        } else if ("POST".equals(method) && path.equals("/1.2.0/pictures.json")) {
            return picture(body, answer);
        } else if ("POST".equals(method) && path.equals("/1.2.0/combinations.json")) {
            return combination(new JSONObject(new String(body, StandardCharsets.UTF_8)), answer);
        } else if ("POST".equals(method) && path.equals("/1.2.0/orders.json")) {
            return order(new JSONObject(new String(body, StandardCharsets.UTF_8)), answer);
        } else if ("PUT".equals(method) && orderById.matches()) {
            JSONObject order = mOrders.get(Long.valueOf(orderById.group(1)));
            if (order == null) {
                return fail(answer, 404, "no such order");
            }
            order.put("comment", new JSONObject(new String(body, StandardCharsets.UTF_8))
                    .getJSONObject("order").getString("comment"));
            answer.put("order", order);
            return 200;
        }
        return fail(answer, 404, "unknown call " + method + " " + path);
    }

    private int shops(String key, String value, JSONObject answer) throws JSONException {
        JSONArray shops = findAll(mData.getJSONArray("shops"), key, value);
        if (key.equals("id") && shops.length() == 0) {
            return fail(answer, 404, "no such shop");
        }
        answer.put("shops", shops);
        return 200;
    }

    private int login(JSONObject request, JSONObject answer) throws JSONException {
        JSONObject customer = find(mData.getJSONArray("customers"), "email", request.optString("email"));
        if (customer == null || !customer.getString("password").equals(request.optString("password"))) {
            return fail(answer, 401, "wrong email or password");
        }
        answer.put("customer", publicCustomer(customer));
        return 200;
    }

    private int register(JSONObject request, JSONObject answer) throws JSONException {
        String[] fields = { "email", "password", "firstname", "lastname", "phone" };
        for (String field : fields) {
            if (request.optString(field).length() == 0) {
                return fail(answer, 400, "missing " + field);
            }
        }
        JSONArray customers = mData.getJSONArray("customers");
        if (find(customers, "email", request.getString("email")) != null) {
            return fail(answer, 409, "email already registered");
        }
        JSONObject customer = new JSONObject();
        for (String field : fields) {
            customer.put(field, request.getString(field));
        }
        customer.put("id", ++mLastId);
        customer.put("notifications", new JSONArray());
        customers.put(customer);
        answer.put("customer", publicCustomer(customer));
        return 200;
    }

    private int device(JSONObject request, JSONObject answer) throws JSONException {
        JSONObject customer = find(mData.getJSONArray("customers"), "id", request.optString("id_customer"));
        if (customer == null || request.optString("registration_id").length() == 0) {
            return fail(answer, 400, "unknown customer or no registration id");
        }
        customer.put("registration_id", request.getString("registration_id"));
        answer.put("device", new JSONObject().put("id", ++mLastId));
        return 200;
    }

    private int picture(byte[] body, JSONObject answer) throws JSONException {
        if (body.length == 0) {
            return fail(answer, 400, "empty picture");
        }
        if (body.length > mData.getInt("max_picture_bytes")) {
            return fail(answer, 412, "picture too large");
        }
        long id = ++mLastId;
        mPictures.put(id, body.length);
        answer.put("picture", new JSONObject().put("id", id));
        return 200;
    }

    private int combination(JSONObject request, JSONObject answer) throws JSONException {
        JSONObject product = find(mData.getJSONArray("products"), "id_product", request.optString("id_product"));
        JSONObject format = product == null ? null
                : find(product.getJSONArray("formats"), "id_format", request.optString("id_format"));
        if (!mPictures.containsKey(request.optLong("id_picture")) || format == null) {
            return fail(answer, 400, "unknown picture, product or format");
        }
        long id = ++mLastId;
        mCombinations.put(id, product);
        answer.put("combination", new JSONObject().put("id", id));
        return 200;
    }

    private int order(JSONObject request, JSONObject answer) throws JSONException {
        String shopId = request.optString("id_shop");
        JSONArray lines = request.optJSONArray("lines");
        if (find(mData.getJSONArray("customers"), "id", request.optString("id_customer")) == null
                || find(mData.getJSONArray("shops"), "id", shopId) == null || lines == null || lines.length() == 0) {
            return fail(answer, 400, "unknown customer or shop, or no line");
        }
        double total = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject product = mCombinations.get(line.optLong("id_combination"));
            int quantity = line.optInt("quantity");
            if (product == null || !product.getString("id_shop").equals(shopId) || quantity <= 0) {
                return fail(answer, 400, "bad line " + i);
            }
            total += quantity * (product.getDouble("price_wt") + product.getDouble("shipping_cost"));
        }
        JSONObject order = new JSONObject();
        order.put("id", ++mLastId);
        order.put("id_customer", request.getLong("id_customer"));
        order.put("id_shop", Long.parseLong(shopId));
        order.put("lines", lines);
        order.put("total_paid_wt", Math.round(total * 100) / 100.0);
        mOrders.put(order.getLong("id"), order);
        answer.put("order", order);
        return 200;
    }

    private static JSONObject publicCustomer(JSONObject customer) throws JSONException {
        return new JSONObject().put("id", customer.getLong("id")).put("email", customer.getString("email"))
                .put("firstname", customer.optString("firstname")).put("lastname", customer.optString("lastname"));
    }

    private static JSONArray findAll(JSONArray items, String key, String value) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) {
                found.put(items.getJSONObject(i));
            }
        }
        return found;
    }

    private static JSONObject find(JSONArray items, String key, String value) throws JSONException {
        JSONArray found = findAll(items, key, value);
        return found.length() == 0 ? null : found.getJSONObject(0);
    }

    private static int fail(JSONObject answer, int code, String message) throws JSONException {
        answer.put("error", message);
        return code;
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] read(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = is.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
