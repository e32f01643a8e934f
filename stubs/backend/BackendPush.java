/*
 * Part of the backend stand-in (see Backend.java): push tokens. A device's push
 * token is kept for the signed-in user who sent it (a user may have several devices); a token sent by
 * another user moves to that user, since the device now belongs to them. Nothing is pushed from here:
 * a run plays the push server by handing messages to MyFirebaseMessagingService.
 */
package backend;

import com.google.gson.JsonObject;

import backend.Backend.Res;

class BackendPush {

    static void register(Backend b) {
        b.route("POST", "push-notification-tokens", req -> {
            String token = Backend.str(req.body(), "token");
            if (token == null || token.isEmpty()) return Res.error(400, "Falta el token");
            synchronized (b) {
                b.table("pushNotificationTokens").values().removeIf(row -> token.equals(Backend.str(row, "token")));
                JsonObject row = new JsonObject();
                row.addProperty("userId", req.userId());
                row.addProperty("token", token);
                b.insert("pushNotificationTokens", row, "id");
            }
            return Res.empty(200);
        });
    }
}
