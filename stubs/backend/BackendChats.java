/*
 * Part of the backend stand-in (see Backend.java): chats and messages. A chat ("chats")
 * joins the interested user and the owner of one product; its messages ("messages") are read by the other
 * side when it fetches them, and the unread count of each user is what the other side wrote since. Hiding
 * a chat hides it from that user's list only, until a new message arrives. The rent a chat shows is the
 * latest one of "rents" (BackendRents) for its product and interested user.
 */
package backend;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import backend.Backend.Res;

class BackendChats {

    static void register(Backend b) {
        b.route("GET", "chats", req -> {
            List<JsonObject> chats = new ArrayList<>();
            for (JsonObject row : b.table("chats").values()) {
                if (!takesPart(row, req.userId()) || BackendProducts.longs(row.get("hiddenFor")).contains(req.userId())) continue;
                // A chat with neither messages nor a rent has nothing to show yet.
                if (messages(b, row).isEmpty() && rent(b, row) == null) continue;
                chats.add(view(b, row, req.user));
            }
            return Res.json(Backend.array(chats));
        });
        // The chat of the signed-in user about the product: the one she has, else a new one.
        b.route("POST", "chats/{idProduct}", req -> {
            JsonObject product = b.table("products").get(req.id("idProduct"));
            if (product == null) return Res.error(404, "No existe el producto");
            long ownerId = product.get("ownerId").getAsLong();
            if (ownerId == req.userId()) return Res.error(400, 1, "No puedes abrir un chat sobre tu propio producto");
            synchronized (b) {
                for (JsonObject row : b.table("chats").values()) {
                    if (row.get("productId").getAsLong() == req.id("idProduct") && row.get("interestedUserId").getAsLong() == req.userId()) {
                        return Res.json(view(b, row, req.user));
                    }
                }
                JsonObject row = new JsonObject();
                row.add("productId", product.get("id"));
                row.addProperty("interestedUserId", req.userId());
                row.addProperty("ownerUserId", ownerId);
                row.addProperty("createdDate", now());
                return Res.json(view(b, b.insert("chats", row, "id"), req.user));
            }
        });
        b.route("GET", "chats/byId/{chatId}", req -> {
            JsonObject row = chatOf(b, req, "chatId");
            return row == null ? Res.error(404, "No existe el chat") : Res.json(view(b, row, req.user));
        });
        b.route("DELETE", "chats/{idChat}", req -> {
            JsonObject row = chatOf(b, req, "idChat");
            if (row == null) return Res.error(404, "No existe el chat");
            synchronized (row) {
                if (!BackendProducts.longs(row.get("hiddenFor")).contains(req.userId())) {
                    com.google.gson.JsonArray hidden = row.has("hiddenFor") ? row.getAsJsonArray("hiddenFor") : new com.google.gson.JsonArray();
                    hidden.add(req.userId());
                    row.add("hiddenFor", hidden);
                }
            }
            return Res.empty(200);
        });
        // Newest first (the app drops the request's greeting, the chat's first message, from the end).
        // Reading the messages marks those of the other side as read.
        b.route("GET", "messages/{idChat}", req -> {
            JsonObject row = chatOf(b, req, "idChat");
            if (row == null) return Res.error(404, "No existe el chat");
            List<JsonObject> answer = new ArrayList<>();
            for (JsonObject message : messages(b, row)) {
                if (message.get("userId").getAsLong() != req.userId()) message.addProperty("itHasBeenRead", true);
                answer.add(0, message(b, message, req.userId()));
            }
            return Res.json(Backend.array(answer));
        });
        // A text (commentary) or a photo (imageBase64, kept as an image); a new message shows the chat again to both.
        b.route("POST", "messages/{idChat}", req -> {
            JsonObject row = chatOf(b, req, "idChat");
            if (row == null) return Res.error(404, "No existe el chat");
            JsonObject body = req.body();
            String commentary = Backend.str(body, "commentary");
            String image = Backend.str(body, "imageBase64");
            if ((commentary == null || commentary.trim().isEmpty()) && (image == null || image.isEmpty())) {
                return Res.error(400, 1, "El mensaje está vacío");
            }
            JsonObject message = new JsonObject();
            message.add("chatId", row.get("id"));
            message.addProperty("userId", req.userId());
            message.addProperty("commentary", commentary == null || commentary.trim().isEmpty() ? null : commentary.trim());
            message.addProperty("imageUrl", image == null || image.isEmpty() ? null : b.storeImage(image));
            message.addProperty("itHasBeenRead", false);
            message.addProperty("createdDate", now());
            b.insert("messages", message, "id");
            synchronized (row) {
                row.remove("hiddenFor");
            }
            return Res.json(message(b, message, req.userId()));
        });
    }

    /** The path's chat if the signed-in user takes part in it, else null. */
    private static JsonObject chatOf(Backend b, Backend.Req req, String param) {
        JsonObject row = b.table("chats").get(req.id(param));
        return row == null || !takesPart(row, req.userId()) ? null : row;
    }

    private static boolean takesPart(JsonObject row, long userId) {
        return row.get("interestedUserId").getAsLong() == userId || row.get("ownerUserId").getAsLong() == userId;
    }

    /** The chat's messages, oldest first. */
    private static List<JsonObject> messages(Backend b, JsonObject row) {
        long chatId = row.get("id").getAsLong();
        return b.table("messages").values().stream().filter(m -> m.get("chatId").getAsLong() == chatId)
                .sorted(Comparator.comparing(m -> m.get("id").getAsLong())).collect(Collectors.toList());
    }

    /** The latest rent of the chat's product by its interested user, as the viewer sees it, or null. */
    private static JsonObject rent(Backend b, JsonObject row) {
        JsonObject latest = null;
        for (JsonObject rent : b.table("rents").values()) {
            if (rent.get("productId").getAsLong() == row.get("productId").getAsLong()
                    && rent.get("lesseeUserId").getAsLong() == row.get("interestedUserId").getAsLong()
                    && (latest == null || rent.get("id").getAsLong() > latest.get("id").getAsLong())) latest = rent;
        }
        return latest;
    }

    /** A stored chat as the app's Chat, seen by viewer. */
    private static JsonObject view(Backend b, JsonObject row, JsonObject viewer) {
        long viewerId = viewer.get("userId").getAsLong();
        long interestedId = row.get("interestedUserId").getAsLong(), ownerId = row.get("ownerUserId").getAsLong();
        JsonObject interested = b.user(interestedId), owner = b.user(ownerId);
        JsonObject c = new JsonObject();
        c.add("id", row.get("id"));
        c.addProperty("interestedUserId", interestedId);
        c.add("interestedUsername", interested == null ? null : interested.get("visualName"));
        c.add("interestedUserImageUrl", interested == null ? null : interested.get("avatarUrl"));
        c.addProperty("ownerUserId", ownerId);
        c.add("ownerUsername", owner == null ? null : owner.get("visualName"));
        c.add("ownerUserImageUrl", owner == null ? null : owner.get("avatarUrl"));
        c.add("username", viewerId == ownerId ? c.get("interestedUsername") : c.get("ownerUsername"));
        c.add("productId", row.get("productId"));
        JsonObject product = b.table("products").get(row.get("productId").getAsLong());
        if (product != null) {
            JsonObject p = BackendProducts.product(b, product, viewer);
            c.add("productName", p.get("name"));
            c.add("productImageUrl", p.get("mainImageUrl"));
        }
        c.addProperty("myProduct", viewerId == ownerId);
        List<JsonObject> messages = messages(b, row);
        c.addProperty("unreadMessages", messages.stream()
                .filter(m -> m.get("userId").getAsLong() != viewerId && !m.get("itHasBeenRead").getAsBoolean()).count());
        if (!messages.isEmpty()) {
            JsonObject last = messages.get(messages.size() - 1);
            c.add("lastMessage", last.get("commentary").isJsonNull() ? new com.google.gson.JsonPrimitive("📷 Foto") : last.get("commentary"));
            c.add("lastMessageDate", last.get("createdDate"));
            c.addProperty("minuteLastMessage", minutesSince(Instant.parse(Backend.str(last, "createdDate"))));
        }
        JsonObject rent = rent(b, row);
        if (rent != null) {
            JsonObject r = BackendRents.view(b, rent, viewer);
            c.add("rentId", r.get("id"));
            c.add("rentStatus", r.get("status"));
            c.add("rentLastChangeStatusDate", r.get("lastModifiedDate"));
            c.add("rentHasBeenValuedByMe", r.get("hasBeenValued"));
            String changed = Backend.str(r, "lastModifiedDate");
            if (changed != null) c.addProperty("minuteSinceRentStatusChange", minutesSince(ZonedDateTime.parse(changed).toInstant()));
        }
        return c;
    }

    /** A stored message as the app's ChatMessage, seen by the user. */
    private static JsonObject message(Backend b, JsonObject row, long viewerId) {
        JsonObject m = row.deepCopy();
        long userId = row.get("userId").getAsLong();
        m.addProperty("mine", userId == viewerId);
        JsonObject user = b.user(userId);
        m.add("userImageUrl", user == null ? null : user.get("avatarUrl"));
        return m;
    }

    private static long minutesSince(Instant instant) {
        return Math.max(0, Duration.between(instant, Instant.now()).toMinutes());
    }

    /** Now as the app writes and sorts message dates: yyyy-MM-ddTHH:mm:ssZ in UTC. */
    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
