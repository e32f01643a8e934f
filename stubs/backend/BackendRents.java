/*
 * Part of the backend stand-in (see Backend.java): rents. Rents live in the
 * "rents" table (rows with the JSON names of Rent; rents/requestRent of BackendProduct creates them in
 * REQUEST); each endpoint moves a rent one step along StatusRent, for the side (owner or lessee) the step
 * belongs to. A rent in PAYMENT_REQUEST becomes DELIVERED once the Stripe stand-in reports its payment
 * intents (rent and bail) confirmed, as the real server learns it from Stripe.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stripe.android.Stripe;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import backend.Backend.Res;

class BackendRents {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(BackendRents.class.getResourceAsStream("/backend/rents.json"), StandardCharsets.UTF_8)).getAsJsonObject();

        b.route("GET", "rents", req -> {
            List<JsonObject> rents = new ArrayList<>();
            for (JsonObject row : b.table("rents").values()) {
                if (side(b, row, req.userId()) != null && !hiddenFor(row, req.userId())) rents.add(view(b, row, req.user));
            }
            return Res.json(Backend.array(rents));
        });
        b.route("GET", "rents/{idRent}", req -> {
            JsonObject row = rentOf(b, req);
            return row == null ? Res.error(404, "No existe el alquiler") : Res.json(view(b, row, req.user));
        });
        b.route("POST", "rents/{idRent}/accept", req ->
                move(b, req, "OWNER", new String[]{"REQUEST"}, "ACCEPTED", "acceptedDate"));
        // The owner rejects a request; the lessee cancels it.
        b.route("POST", "rents/{idRent}/cancel", req -> {
            JsonObject row = rentOf(b, req);
            if (row == null) return Res.error(404, "No existe el alquiler");
            return "OWNER".equals(side(b, row, req.userId()))
                    ? move(b, req, "OWNER", new String[]{"REQUEST"}, "REJECTED", "rejectionDate")
                    : move(b, req, "LESSEE", new String[]{"REQUEST"}, "CANCELED", "cancellationDate");
        });
        // Only a cancelled or rejected rent is deleted, and only from the list of who deletes it.
        b.route("DELETE", "rents/{idRent}", req -> {
            JsonObject row = rentOf(b, req);
            if (row == null) return Res.error(404, "No existe el alquiler");
            synchronized (row) {
                String status = Backend.str(row, "status");
                if (!"CANCELED".equals(status) && !"REJECTED".equals(status)) {
                    return Res.error(400, 2, "Solo se puede borrar un alquiler cancelado o rechazado");
                }
                JsonArray hidden = row.has("hiddenFor") ? row.getAsJsonArray("hiddenFor") : new JsonArray();
                hidden.add(req.userId());
                row.add("hiddenFor", hidden);
            }
            return Res.empty(200);
        });
        // The lessee asks to pay: the payment intents of the rent and of the bail (their client secrets).
        b.route("POST", "rents/{idRent}/generatePaymentRequest", req -> {
            JsonObject row = rentOf(b, req);
            if (row == null) return Res.error(404, "No existe el alquiler");
            synchronized (row) {
                String status = Backend.str(row, "status");
                if (!"LESSEE".equals(side(b, row, req.userId()))) return Res.error(403, "Solo la arrendataria paga el alquiler");
                if (!"ACCEPTED".equals(status) && !"PAYMENT_REQUEST".equals(status)) {
                    return Res.error(400, 2, "El alquiler no está pendiente de pago");
                }
                if (!bankAccountReady(b, ownerId(b, row))) {
                    return Res.error(400, 1, "La cuenta bancaria de la propietaria no está validada");
                }
                if (Backend.str(row, "secretStripeIdRent") == null) {
                    row.addProperty("secretStripeIdRent", clientSecret());
                    Double bail = Backend.num(row, "priceBail");
                    row.addProperty("secretStripeIdBail", bail != null && bail > 0 ? clientSecret() : null);
                }
                row.addProperty("status", "PAYMENT_REQUEST");
                row.addProperty("lastModifiedDate", now());
            }
            return Res.json(view(b, row, req.user));
        });
        b.route("GET", "rents/{idRent}/returnCode", req -> {
            JsonObject row = rentOf(b, req);
            if (row == null) return Res.error(404, "No existe el alquiler");
            if (!"OWNER".equals(side(b, row, req.userId())) || !"DELIVERED".equals(Backend.str(row, "status"))) {
                return Res.error(403, "No hay código de devolución para esta usuaria");
            }
            JsonObject code = new JsonObject();
            code.add("code", row.get("returnCode"));
            return Res.json(code);
        });
        // The lessee enters the code the owner gives her when the garment is back.
        b.route("POST", "rents/{idRent}/returnCode/{returnCode}", req -> {
            JsonObject row = rentOf(b, req);
            if (row == null) return Res.error(404, "No existe el alquiler");
            synchronized (row) {
                if (!"LESSEE".equals(side(b, row, req.userId())) || !"DELIVERED".equals(Backend.str(row, "status"))) {
                    return Res.error(400, 2, "El alquiler no está pendiente de devolución");
                }
                if (!req.params.get("returnCode").trim().equalsIgnoreCase(Backend.str(row, "returnCode"))) {
                    return Res.error(400, 1, "El código de devolución no es correcto");
                }
                row.addProperty("status", "RETURNED");
                row.addProperty("dateReturnCodeInserted", now());
                row.addProperty("lastModifiedDate", now());
            }
            return Res.json(view(b, row, req.user));
        });
        // Each side rates the other once the garment is returned; with both ratings the rent is finalized.
        b.route("POST", "assessments", req -> {
            JsonObject body = req.body();
            JsonObject row = body.has("rentId") && !body.get("rentId").isJsonNull() ? b.table("rents").get(body.get("rentId").getAsLong()) : null;
            if (row == null) return Res.error(404, "No existe el alquiler");
            String side = side(b, row, req.userId());
            if (side == null || !"RETURNED".equals(Backend.str(row, "status"))) return Res.error(400, 2, "El alquiler no se puede valorar");
            int rating = body.has("rating") ? body.get("rating").getAsInt() : 0;
            if (rating < 1 || rating > 5) return Res.error(400, 3, "La puntuación debe estar entre 1 y 5");
            synchronized (row) {
                if (assessed(b, row, req.userId())) return Res.error(400, 4, "Ya has valorado este alquiler");
                JsonObject assessment = new JsonObject();
                assessment.addProperty("rating", rating);
                assessment.addProperty("createdDate", now());
                assessment.add("commentary", body.get("commentary"));
                assessment.addProperty("userEvaluatorId", req.userId());
                assessment.addProperty("userEvaluatedId", "OWNER".equals(side) ? row.get("lesseeUserId").getAsLong() : ownerId(b, row));
                assessment.add("rentId", row.get("id"));
                assessment.add("userEvaluatorName", req.user.get("visualName"));
                assessment.add("userEvaluatorImageUrl", req.user.get("avatarUrl"));
                assessment.add("appRating", body.get("appRating"));
                assessment.add("appCommentary", body.get("appCommentary"));
                b.insert("assessments", assessment, "id");
                if (assessed(b, row, ownerId(b, row)) && assessed(b, row, row.get("lesseeUserId").getAsLong())) {
                    row.addProperty("status", "FINALIZED");
                }
                row.addProperty("lastModifiedDate", now());
                return Res.json(assessment);
            }
        });
        b.open("GET", "assessments/user/{userId}", req -> {
            List<JsonObject> assessments = new ArrayList<>();
            for (JsonObject a : b.table("assessments").values()) {
                if (a.get("userEvaluatedId").getAsLong() == req.id("userId")) assessments.add(a);
            }
            return Res.json(Backend.array(assessments));
        });
        // The owner claims part or all of the bail of a returned rent, once.
        b.route("POST", "rent-bails", req -> {
            JsonObject body = req.body();
            JsonObject row = body.has("rentId") && !body.get("rentId").isJsonNull() ? b.table("rents").get(body.get("rentId").getAsLong()) : null;
            if (row == null) return Res.error(404, "No existe el alquiler");
            synchronized (row) {
                String status = Backend.str(row, "status");
                if (!"OWNER".equals(side(b, row, req.userId())) || !"RETURNED".equals(status) && !"FINALIZED".equals(status)) {
                    return Res.error(400, 2, "La fianza de este alquiler no se puede reclamar");
                }
                if (row.has("bailClaim")) return Res.error(400, 3, "La fianza ya se ha reclamado");
                Double amount = Backend.num(body, "totalBailRetrieve"), bail = Backend.num(row, "priceBail");
                String reason = Backend.str(body, "reason");
                if (amount == null || amount <= 0 || bail == null || amount > bail) return Res.error(400, 1, "El importe supera la fianza");
                if (reason == null || reason.length() < 10) return Res.error(400, 4, "Falta la razón de la reclamación");
                JsonObject claim = body.deepCopy();
                claim.addProperty("createdDate", now());
                row.add("bailClaim", claim);
            }
            return Res.empty(200);
        });
        b.route("GET", "rent-problems/reasons", req -> Res.json(data.getAsJsonArray("rentProblemReasons")));
        b.route("POST", "rent-problems", req -> {
            JsonObject problem = req.body();
            boolean known = false;
            for (JsonElement reason : data.getAsJsonArray("rentProblemReasons")) {
                known |= problem.has("rentProblemReason") && !problem.get("rentProblemReason").isJsonNull()
                        && reason.getAsJsonObject().get("id").getAsInt() == problem.get("rentProblemReason").getAsInt();
            }
            String detail = Backend.str(problem, "descriptionDetail");
            if (!known) return Res.error(400, 1, "Motivo desconocido");
            if (detail == null || detail.length() < 10) return Res.error(400, 2, "Falta la descripción del problema");
            problem.addProperty("userId", req.userId());
            problem.addProperty("createdDate", now());
            b.insert("rentProblems", problem, "id");
            return Res.empty(200);
        });
    }

    /** The rent of the path's idRent if the user takes part in it (payments confirmed meanwhile applied), else null. */
    static JsonObject rentOf(Backend b, Backend.Req req) {
        JsonObject row = b.table("rents").get(req.id("idRent"));
        return row == null || side(b, row, req.userId()) == null ? null : row;
    }

    /** Moves the rent from one of the statuses to another, if the user is on the side the step belongs to. */
    private static Res move(Backend b, Backend.Req req, String side, String[] from, String to, String dateField) {
        JsonObject row = rentOf(b, req);
        if (row == null) return Res.error(404, "No existe el alquiler");
        synchronized (row) {
            if (!side.equals(side(b, row, req.userId()))) return Res.error(403, "Este paso no corresponde a esta usuaria");
            if (!java.util.Arrays.asList(from).contains(Backend.str(row, "status"))) {
                return Res.error(400, 2, "El alquiler ya no está en " + String.join(" o ", from));
            }
            row.addProperty("status", to);
            row.addProperty(dateField, now());
            row.addProperty("lastModifiedDate", now());
        }
        return Res.json(view(b, row, req.user));
    }

    /** "OWNER", "LESSEE" or null: the user's side in the rent. */
    static String side(Backend b, JsonObject row, long userId) {
        if (ownerId(b, row) == userId) return "OWNER";
        return row.get("lesseeUserId").getAsLong() == userId ? "LESSEE" : null;
    }

    static long ownerId(Backend b, JsonObject row) {
        if (row.has("ownerId") && !row.get("ownerId").isJsonNull()) return row.get("ownerId").getAsLong();
        return b.table("products").get(row.get("productId").getAsLong()).get("ownerId").getAsLong();
    }

    private static boolean hiddenFor(JsonObject row, long userId) {
        return BackendProducts.longs(row.get("hiddenFor")).contains(userId);
    }

    private static boolean assessed(Backend b, JsonObject row, long userId) {
        for (JsonObject a : b.table("assessments").values()) {
            if (a.get("rentId").getAsLong() == row.get("id").getAsLong() && a.get("userEvaluatorId").getAsLong() == userId) return true;
        }
        return false;
    }

    /** Applies a payment Stripe confirmed: both intents paid turn PAYMENT_REQUEST into DELIVERED. */
    private static void settlePayment(JsonObject row) {
        synchronized (row) {
            if (!"PAYMENT_REQUEST".equals(Backend.str(row, "status"))) return;
            String bail = Backend.str(row, "secretStripeIdBail");
            if (Stripe.isPaymentConfirmed(Backend.str(row, "secretStripeIdRent")) && (bail == null || Stripe.isPaymentConfirmed(bail))) {
                row.addProperty("status", "DELIVERED");
                row.addProperty("returnCode", String.valueOf(100000 + RANDOM.nextInt(900000)));
                row.addProperty("dateDeliveryCodeInserted", now());
                row.addProperty("lastModifiedDate", now());
            }
        }
    }

    /** The stored rent as the app's Rent, seen by viewer. */
    static JsonObject view(Backend b, JsonObject row, JsonObject viewer) {
        settlePayment(row);
        JsonObject r;
        synchronized (row) {
            r = row.deepCopy();
        }
        r.remove("hiddenFor");
        r.remove("bailClaim");
        long viewerId = viewer.get("userId").getAsLong();
        long ownerId = ownerId(b, row), lesseeId = row.get("lesseeUserId").getAsLong();
        JsonObject productRow = b.table("products").get(row.get("productId").getAsLong());
        if (productRow != null) {
            JsonObject product = BackendProducts.product(b, productRow, viewer);
            if (!r.has("productName")) r.add("productName", product.get("name"));
            if (!r.has("productDescription")) r.add("productDescription", product.get("description"));
            if (!r.has("productImage")) r.add("productImage", product.get("mainImageUrl"));
            if (!r.has("brand")) r.add("brand", product.get("brand"));
            if (!r.has("fieldsWithDatas")) r.add("fieldsWithDatas", product.get("fieldsWithDatas"));
        }
        r.addProperty("mine", ownerId == viewerId);
        r.add("owner", user(b, ownerId));
        r.add("lesseeUser", user(b, lesseeId));
        r.add("lesseeUserName", r.getAsJsonObject("lesseeUser").get("name"));
        r.addProperty("hasBeenValued", assessed(b, row, viewerId));
        r.addProperty("ownerBankAccountReady", bankAccountReady(b, ownerId));
        if (ownerId != viewerId) r.remove("returnCode");
        if (lesseeId != viewerId) {
            r.remove("secretStripeIdRent");
            r.remove("secretStripeIdBail");
        }
        return r;
    }

    /** A user as the app's Owner, with the average of the ratings received. */
    private static JsonObject user(Backend b, long userId) {
        JsonObject row = b.user(userId);
        JsonObject owner = new JsonObject();
        owner.addProperty("ownerId", userId);
        owner.add("name", row == null ? null : row.get("visualName"));
        owner.add("avatarUrl", row == null ? null : row.get("avatarUrl"));
        int count = 0;
        double sum = 0;
        for (JsonObject a : b.table("assessments").values()) {
            if (a.get("userEvaluatedId").getAsLong() == userId) {
                count++;
                sum += a.get("rating").getAsInt();
            }
        }
        owner.addProperty("totalRatings", count);
        owner.addProperty("ratingAverage", count == 0 ? null : (float) (sum / count));
        return owner;
    }

    /** Whether the user has the connected (payout) account with a bank account that payments go to (BackendAccount). */
    static boolean bankAccountReady(Backend b, long userId) {
        return b.table("customAccounts").get(userId) != null;
    }

    private static String clientSecret() {
        return "pi_" + Long.toHexString(RANDOM.nextLong()) + "_secret_" + Long.toHexString(RANDOM.nextLong());
    }

    static String now() {
        return ZonedDateTime.now(ZoneId.of("Europe/Madrid")).toString();
    }
}
