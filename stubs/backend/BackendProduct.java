/*
 * Part of the backend stand-in (see Backend.java): the product screen's rent request
 * (a rent in REQUEST, table "rents", with the JSON names of the app's Rent; BackendRents adds the
 * viewer's side, the owner and the lessee when it serves one) and the product reports
 * (reasons from backend/product.json, reports kept in table "productReports").
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import backend.Backend.Res;

class BackendProduct {

    /** Statuses of a rent that is over: the product may be requested again. */
    static final List<String> CLOSED = Arrays.asList("CANCELED", "REJECTED", "FINALIZED", "RETURNED");

    static void register(Backend b) {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                Backend.class.getResourceAsStream("/backend/product.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        int rentDays = data.get("rentDays").getAsInt();
        double serviceCostRate = data.get("serviceCostRate").getAsDouble();

        // RequestBodyRent: productId (a string); startRentDay/endRentDay (yyyy-MM-dd, optional: the
        // app sends none and gets the standard period). The price is the product's, never the body's.
        b.route("POST", "rents/requestRent", req -> {
            JsonObject body = req.body();
            String productId = Backend.str(body, "productId");
            JsonObject product = productId == null || !productId.matches("\\d+") ? null : b.table("products").get(Long.parseLong(productId));
            if (product == null) return Res.error(404, "No existe el producto");
            long lesseeId = req.userId();
            if (product.get("ownerId").getAsLong() == lesseeId) return Res.error(400, 1, "No puedes alquilar tu propio producto");
            if (statusRent(b, product, lesseeId) != null && !CLOSED.contains(statusRent(b, product, lesseeId))) {
                return Res.error(400, 2, "Ya tienes una solicitud de alquiler abierta para este producto");
            }
            long days = rentDays;
            String start = Backend.str(body, "startRentDay"), end = Backend.str(body, "endRentDay");
            if (start != null || end != null) {
                try {
                    days = ChronoUnit.DAYS.between(LocalDate.parse(start), LocalDate.parse(end)) + 1;
                } catch (RuntimeException e) {
                    return Res.error(400, 3, "Fechas del alquiler no válidas");
                }
                if (days < 1 || LocalDate.parse(start).isBefore(LocalDate.now())) return Res.error(400, 3, "Fechas del alquiler no válidas");
            }
            // priceDay is the price of the standard period (the app shows it as "€ / 7 días").
            double total = cents(product.get("priceDay").getAsDouble() * days / rentDays);
            double serviceCost = cents(total * serviceCostRate);
            JsonObject shown = BackendProducts.product(b, product, req.user);
            String now = ZonedDateTime.now(ZoneOffset.UTC).toString();

            JsonObject rent = new JsonObject();
            rent.addProperty("status", "REQUEST");
            rent.add("productId", product.get("id"));
            rent.add("ownerId", product.get("ownerId"));
            rent.addProperty("lesseeUserId", lesseeId);
            rent.addProperty("numDays", days);
            rent.addProperty("startRentDay", start);
            rent.addProperty("endRentDay", end);
            rent.addProperty("totalPriceXNumDays", total);
            rent.add("priceBail", product.get("priceBail"));
            rent.addProperty("serviceCost", serviceCost);
            rent.addProperty("rentBenefit", cents(total - serviceCost));
            rent.add("productName", product.get("name"));
            rent.add("productDescription", product.get("description"));
            rent.add("productImage", shown.get("mainImageUrl"));
            rent.add("brand", shown.get("brand"));
            rent.add("fieldsWithDatas", shown.get("fieldsWithDatas"));
            rent.add("userImage", req.user.get("avatarUrl"));
            rent.addProperty("requestDate", now);
            rent.addProperty("lastModifiedDate", now);
            JsonObject chat = chatOf(b, product.get("id").getAsLong(), lesseeId);
            rent.add("chatId", chat == null ? null : chat.get("id"));
            b.insert("rents", rent, "id");
            return Res.empty(200);
        });

        b.route("GET", "product-reports/reasons", req -> Res.json(data.getAsJsonArray("reportProductReasons")));

        // ReportProduct: idProduct, idReason (one of the reasons), descriptionDetail.
        b.route("POST", "product-reports", req -> {
            JsonObject body = req.body();
            JsonElement idProduct = body.get("idProduct"), idReason = body.get("idReason");
            if (idProduct == null || idProduct.isJsonNull() || b.table("products").get(idProduct.getAsLong()) == null) {
                return Res.error(404, "No existe el producto");
            }
            boolean known = false;
            for (JsonElement reason : data.getAsJsonArray("reportProductReasons")) {
                known |= idReason != null && !idReason.isJsonNull() && reason.getAsJsonObject().get("id").getAsInt() == idReason.getAsInt();
            }
            if (!known) return Res.error(400, 1, "Motivo de la denuncia no válido");
            JsonObject report = new JsonObject();
            report.add("idProduct", idProduct);
            report.add("idReason", idReason);
            report.add("descriptionDetail", body.get("descriptionDetail"));
            report.addProperty("userId", req.userId());
            report.addProperty("createdDate", ZonedDateTime.now(ZoneOffset.UTC).toString());
            b.insert("productReports", report, "id");
            return Res.empty(200);
        });
    }

    /** The status of the user's latest rent of the product (as lessee), or null. */
    static String statusRent(Backend b, JsonObject product, long userId) {
        JsonObject latest = null;
        for (JsonObject rent : b.table("rents").values()) {
            if (rent.get("productId").getAsLong() == product.get("id").getAsLong() && rent.get("lesseeUserId").getAsLong() == userId
                    && (latest == null || rent.get("id").getAsLong() > latest.get("id").getAsLong())) latest = rent;
        }
        return latest == null ? null : Backend.str(latest, "status");
    }

    /** The chat (table "chats") of the product with the interested user, or null. */
    private static JsonObject chatOf(Backend b, long productId, long userId) {
        for (JsonObject chat : b.table("chats").values()) {
            Double product = Backend.num(chat, "productId"), interested = Backend.num(chat, "interestedUserId");
            if (product != null && interested != null && product.longValue() == productId && interested.longValue() == userId) return chat;
        }
        return null;
    }

    private static double cents(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
