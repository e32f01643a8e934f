/*
 * Part of the backend stand-in (see Backend.java): accounts and sessions. Passwords are kept hashed;
 * access tokens expire (Backend.accessTokenMillis) and refresh tokens issue new ones.
 */
package backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import backend.Backend.Res;

class BackendAuth {

    static void register(Backend b) {
        b.open("POST", "register", req -> {
            JsonObject body = req.body();
            String email = Backend.str(body, "email");
            String password = Backend.str(body, "password");
            if (email == null || password == null || email.isEmpty() || password.isEmpty()) {
                return Res.error(400, 4, "Faltan el email o la contraseña");
            }
            if (b.userByEmail(email) != null) return Res.error(400, 3, "Ya existe un usuario con ese email");
            JsonObject user = newUser(b, email, Backend.str(body, "firstName"), Backend.str(body, "lastName"));
            user.addProperty("passwordHash", Backend.hash(password));
            JsonObject answer = new JsonObject();
            answer.addProperty("userIdRegistered", user.get("userId").getAsString());
            return Res.json(answer);
        });
        b.open("POST", "authenticate", req -> {
            JsonObject body = req.body();
            JsonObject user = b.userByEmail(String.valueOf(Backend.str(body, "username")));
            if (user == null) return Res.error(400, 2, "El usuario no existe");
            if (!Backend.hash(String.valueOf(Backend.str(body, "password"))).equals(Backend.str(user, "passwordHash"))) {
                return Res.error(400, 3, "Contraseña incorrecta");
            }
            return Res.json(b.issueTokens(user));
        });
        // The bearer token is Google's id token: its payload names the account (the sign-in stand-in makes it).
        b.withToken("POST", "authenticate-Google", req -> {
            JsonObject account;
            try {
                String payload = req.token.split("\\.")[1];
                account = com.google.gson.JsonParser.parseString(new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (RuntimeException e) {
                return Res.error(401, "Token de Google no válido");
            }
            String email = Backend.str(account, "email");
            if (email == null) return Res.error(401, "Token de Google no válido");
            JsonObject user = b.userByEmail(email);
            boolean registered = user == null;
            if (registered) user = newUser(b, email, Backend.str(account, "given_name"), Backend.str(account, "family_name"));
            JsonObject answer = b.issueTokens(user);
            if (registered) answer.addProperty("userIdRegistered", user.get("userId").getAsString());
            return Res.json(answer);
        });
        // A refused refresh token gets 403, not 401: the app's TokenAuthenticator answers a 401 by
        // refreshing again, and would do so for its own refresh call without end.
        b.withToken("GET", "refresh-token", req -> {
            JsonObject user = req.token == null ? null : b.useRefreshToken(req.token);
            if (user == null) return Res.error(403, "Refresh token caducado o no válido");
            return Res.json(b.issueTokens(user));
        });
        // Known e-mails get their reset mail (none is sent here); an unknown one is refused.
        b.open("POST", "reset-password", req -> {
            String email = Backend.str(req.body(), "email");
            if (email == null || b.userByEmail(email) == null) return Res.error(400, 2, "No existe un usuario con ese email");
            return Res.empty(200);
        });
        b.route("GET", "profile", req -> Res.json(profile(b, req.user)));
        b.open("GET", "profile/{idUser}", req -> {
            JsonObject user = b.user(req.id("idUser"));
            return user == null ? Res.error(404, "No existe el usuario") : Res.json(profile(b, user));
        });
    }

    static JsonObject newUser(Backend b, String email, String firstName, String lastName) {
        JsonObject user = new JsonObject();
        user.addProperty("email", email);
        user.addProperty("firstName", firstName);
        user.addProperty("lastName", lastName);
        user.addProperty("visualName", firstName);
        // A zoned date-time, as the app reads it (2018-09-11T00:00:00.000-03:00).
        user.addProperty("createdDate", ZonedDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx")));
        return b.insert("users", user, "userId");
    }

    /** The user's row as Profile, with the counts computed from what is stored. */
    static JsonObject profile(Backend b, JsonObject user) {
        JsonObject profile = user.deepCopy();
        profile.remove("passwordHash");
        long userId = user.get("userId").getAsLong();
        profile.addProperty("closetProducts", b.table("products").values().stream()
                .filter(p -> p.get("ownerId").getAsLong() == userId).count());
        // Messages others wrote in the user's chats (BackendChats) that she has not read yet.
        profile.addProperty("unreadMessages", b.table("messages").values().stream().filter(m -> {
            JsonObject chat = b.table("chats").get(m.get("chatId").getAsLong());
            return chat != null && m.get("userId").getAsLong() != userId && !m.get("itHasBeenRead").getAsBoolean()
                    && (chat.get("interestedUserId").getAsLong() == userId || chat.get("ownerUserId").getAsLong() == userId);
        }).count());
        BackendAccount.addCounts(b, profile, userId);   // ratings, assessmentAvg, favorites
        return profile;
    }
}
