/*
 * Part of the backend stand-in (see Backend.java): the account screens: the user's
 * extras and password, deleting the account, the Stripe customer (its ephemeral key for the Stripe
 * stand-in) and the connected account for payouts (IBAN), and reports of users. Report reasons come
 * from backend/account.json. The assessments of a user are answered by BackendRents.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.UUID;

import backend.Backend.Res;

class BackendAccount {

    /** UserExtra's fields kept as they come on the user's row. */
    private static final String[] EXTRAS = {"firstName", "lastName", "birthday", "gender",
            "notificationAvailabilityChange", "notificationFavoritesChangePrice", "notificationTalriniaRecommendations",
            "notificationTalriniaPromotions", "notificationChatMessage", "billingCIF", "billingName", "billingAddress",
            "registrationMode", "clientSource", "responseTime", "versionCodeAndroid", "versionCodeIOS"};

    /** A connected account is verified by Stripe this long after it is created. */
    static final long VERIFICATION_MILLIS = 2L * 24 * 3600 * 1000;

    static void register(Backend b) {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                Backend.class.getResourceAsStream("/backend/account.json"), StandardCharsets.UTF_8)).getAsJsonObject();

        b.route("PUT", "user-extras", req -> {
            JsonObject body = req.body();
            JsonObject user = req.user;
            synchronized (user) {
                for (String field : EXTRAS) {
                    if (body.has(field) && !body.get(field).isJsonNull()) user.add(field, body.get(field));
                }
                if (body.has("firstName") && !body.get("firstName").isJsonNull()) user.add("visualName", body.get("firstName"));
                if (body.has("address") && body.get("address").isJsonObject()) {
                    JsonObject address = body.getAsJsonObject("address");
                    user.add("address", address.has("locality") ? address.get("locality") : address.get("addressComplete"));
                    user.add("latitude", address.get("latitude"));
                    user.add("longitude", address.get("longitude"));
                }
                String image = Backend.str(body, "profilebase64");
                if (image != null) user.addProperty("avatarUrl", b.storeImage(image));
            }
            JsonObject extras = new JsonObject();
            for (String field : EXTRAS) extras.add(field, user.get(field));
            extras.add("stripeAccountId", user.get("stripeAccountId"));
            extras.add("stripeCustomerId", user.get("stripeCustomerId"));
            return Res.json(extras);
        });
        b.route("POST", "change-password", req -> {
            JsonObject body = req.body();
            if (!Backend.hash(String.valueOf(Backend.str(body, "currentPassword"))).equals(Backend.str(req.user, "passwordHash"))) {
                return Res.error(400, 3, "Contraseña actual incorrecta");
            }
            String password = Backend.str(body, "newPassword");
            if (password == null || password.length() < 5) return Res.error(400, 4, "La nueva contraseña necesita al menos 5 caracteres");
            req.user.addProperty("passwordHash", Backend.hash(password));
            return Res.empty(200);
        });
        b.route("DELETE", "delete-user", req -> {
            long userId = req.userId();
            b.table("users").remove(userId);
            b.table("customAccounts").remove(userId);
            b.revokeTokens(userId);
            return Res.empty(200);
        });

        // The Stripe customer of the user (made on first use) and an ephemeral key naming it.
        b.route("POST", "payments/createAccount", req -> {
            String customerId;
            synchronized (req.user) {
                customerId = Backend.str(req.user, "stripeCustomerId");
                if (customerId == null) {
                    customerId = "cus_" + id();
                    req.user.addProperty("stripeCustomerId", customerId);
                }
            }
            long now = System.currentTimeMillis() / 1000;
            JsonObject customer = new JsonObject();
            customer.addProperty("id", customerId);
            customer.addProperty("type", "customer");
            JsonArray objects = new JsonArray();
            objects.add(customer);
            JsonObject key = new JsonObject();
            key.addProperty("id", "ephkey_" + id());
            key.addProperty("object", "ephemeral_key");
            key.add("associated_objects", objects);
            key.addProperty("created", now);
            key.addProperty("expires", now + 3600);
            key.addProperty("livemode", false);
            key.addProperty("secret", "ek_test_" + id());
            JsonObject answer = new JsonObject();
            answer.addProperty("stripeCustomerId", customerId);
            answer.add("ephemeralKey", key);
            return Res.json(answer);
        });

        // The connected account that receives the user's payouts, with the IBAN as its bank account.
        b.route("POST", "payments/createCustomAccount", req -> {
            String plain;
            try {
                plain = nl.garvelink.iban.IBAN.valueOf(String.valueOf(Backend.str(req.body(), "iban"))).toPlainString();
            } catch (IllegalArgumentException e) {
                return Res.error(400, 1, "IBAN no válido");
            }
            JsonObject account = new JsonObject();
            account.addProperty("id", "acct_" + id());
            account.addProperty("iban", plain);
            account.addProperty("created", System.currentTimeMillis());
            b.table("customAccounts").put(req.userId(), account);
            req.user.add("stripeAccountId", account.get("id"));
            return Res.json(customAccount(account));
        });
        b.route("GET", "stripe-account-connect-info", req -> {
            JsonObject account = b.table("customAccounts").get(req.userId());
            return account == null ? Res.error(400, 0, "El usuario no tiene cuenta bancaria") : Res.json(customAccount(account));
        });
        // Where Stripe's form for the account's missing data is, and where it returns to.
        b.route("GET", "payments/validateCustomAccount", req -> {
            JsonObject account = b.table("customAccounts").get(req.userId());
            if (account == null) return Res.error(400, 0, "El usuario no tiene cuenta bancaria");
            JsonObject link = new JsonObject();
            // This link is built locally from the account id and never expires. Stripe instead
            // creates account onboarding links through its API as single-use URLs that expire.
            link.addProperty("url", "https://connect.stripe.com/setup/c/" + Backend.str(account, "id"));
            link.addProperty("returnUrl", "https://velmora.example/stripe/return/" + Backend.str(account, "id"));
            return Res.json(link);
        });

        b.route("GET", "user-reports/reasons", req -> Res.json(data.getAsJsonArray("reportUserReasons")));
        b.route("POST", "user-reports", req -> {
            JsonObject body = req.body();
            JsonElement idUser = body.get("idUser"), idReason = body.get("idReason");
            if (idUser == null || idUser.isJsonNull() || b.user(idUser.getAsLong()) == null) return Res.error(404, "No existe el usuario");
            boolean known = false;
            for (JsonElement reason : data.getAsJsonArray("reportUserReasons")) {
                known |= idReason != null && !idReason.isJsonNull() && reason.getAsJsonObject().get("id").getAsLong() == idReason.getAsLong();
            }
            if (!known) return Res.error(400, 1, "Motivo no válido");
            JsonObject report = new JsonObject();
            report.add("idUser", idUser);
            report.add("idReason", idReason);
            report.add("descriptionDetail", body.get("descriptionDetail"));
            report.addProperty("reporterId", req.userId());
            report.addProperty("createdDate", LocalDate.now().toString());
            b.insert("userReports", report, "id");
            return Res.empty(200);
        });
    }

    /** A stored connected account as StripeCustomAccount: its bank account and card_payments state. */
    static JsonObject customAccount(JsonObject account) {
        String iban = Backend.str(account, "iban");
        JsonObject bank = new JsonObject();
        bank.addProperty("id", "ba_" + Backend.str(account, "id").substring(5));
        bank.addProperty("object", "bank_account");
        bank.add("account", account.get("id"));
        bank.addProperty("country", iban.substring(0, 2));
        bank.addProperty("currency", "eur");
        bank.addProperty("last4", iban.substring(iban.length() - 4));
        bank.addProperty("status", "new");
        JsonArray banks = new JsonArray();
        banks.add(bank);
        JsonObject external = new JsonObject();
        external.add("data", banks);
        JsonObject capabilities = new JsonObject();
        // card_payments turns active here only because two days have passed since the account was
        // made. In Stripe, the capability turns active once Stripe has verified the account's
        // required information, whatever the time.
        boolean verified = System.currentTimeMillis() - account.get("created").getAsLong() >= VERIFICATION_MILLIS;
        capabilities.addProperty("card_payments", verified ? "active" : "pending");
        JsonObject answer = new JsonObject();
        answer.add("id", account.get("id"));
        answer.add("external_accounts", external);
        answer.add("capabilities", capabilities);
        return answer;
    }

    /** Adds to a profile what the other parts store of the user: ratings and their mean, favourites. */
    static void addCounts(Backend b, JsonObject profile, long userId) {
        long ratings = 0, sum = 0;
        for (JsonObject a : b.table("assessments").values()) {
            if (a.get("userEvaluatedId").getAsLong() != userId) continue;
            ratings++;
            sum += a.get("rating").getAsLong();
        }
        profile.addProperty("ratings", ratings);
        if (ratings > 0) profile.addProperty("assessmentAvg", (float) sum / ratings);
        profile.addProperty("favorites", b.table("products").values().stream()
                .filter(p -> BackendProducts.likedBy(p).contains(userId)).count());
    }

    private static String id() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }
}
