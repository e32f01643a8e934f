/*
 * Part of the backend stand-in (see Backend.java): publishing. Publish, edit
 * and delete a product (a row of "products" in the shape BackendProducts reads) and suggest a brand
 * (a field datum of "brands").
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import backend.Backend.Res;

class BackendProductEdit {

    /** Photo slots of a product (DoPhotoView 0 to 5). */
    static final int SLOTS = 6;

    static void register(Backend b) {
        // ProductNew: name, description, categoryId, fieldData, images (base64 with their slot), prices.
        b.route("POST", "products/create", req -> {
            JsonObject body = req.body();
            JsonObject row = new JsonObject();
            String error = fill(b, row, body);
            if (error != null) return Res.error(400, error);
            String[] slots = new String[SLOTS];
            placeImages(b, slots, body);
            row.add("images", compact(slots));
            if (row.getAsJsonArray("images").size() == 0) return Res.error(400, "El producto necesita al menos una fotografía");
            row.addProperty("ownerId", req.userId());
            row.addProperty("createdDate", LocalDateTime.now().toString());
            b.insert("products", row, "id");
            return Res.json(BackendProducts.product(b, row, req.user));
        });
        // Only the owner. Images sent with base64 take their slot; one sent with only its id is removed;
        // slots not named keep their photo.
        b.route("PUT", "products", req -> {
            JsonObject body = req.body();
            JsonObject row = body.has("id") && !body.get("id").isJsonNull() ? b.table("products").get(body.get("id").getAsLong()) : null;
            if (row == null) return Res.error(404, "No existe el producto");
            if (row.get("ownerId").getAsLong() != req.userId()) return Res.error(403, "El producto no es tuyo");
            synchronized (row) {
                JsonObject changed = row.deepCopy();
                String error = fill(b, changed, body);
                if (error != null) return Res.error(400, error);
                JsonArray urls = row.getAsJsonArray("images");
                String[] slots = new String[Math.max(SLOTS, urls.size())];
                for (int i = 0; i < urls.size(); i++) slots[i] = urls.get(i).getAsString();
                if (body.has("images") && body.get("images").isJsonArray()) {
                    for (JsonElement e : body.getAsJsonArray("images")) {
                        JsonObject image = e.getAsJsonObject();
                        if (Backend.str(image, "base64") != null || !image.has("id")) continue;
                        long id = image.get("id").getAsLong();
                        int slot = (int) (id % 10);
                        if (id / 10 == row.get("id").getAsLong() && slot < slots.length) slots[slot] = null;
                    }
                }
                placeImages(b, slots, body);
                JsonArray images = compact(slots);
                if (images.size() == 0) return Res.error(400, "El producto necesita al menos una fotografía");
                changed.add("images", images);
                for (String field : changed.keySet()) row.add(field, changed.get(field));
            }
            return Res.json(BackendProducts.product(b, row, req.user));
        });
        b.route("DELETE", "products/{id}", req -> {
            JsonObject row = b.table("products").get(req.id("id"));
            if (row == null) return Res.error(404, "No existe el producto");
            if (row.get("ownerId").getAsLong() != req.userId()) return Res.error(403, "El producto no es tuyo");
            JsonObject product = BackendProducts.product(b, row, req.user);
            b.table("products").remove(req.id("id"));
            return Res.json(product);
        });
        // Marca: fieldId, name, value. A brand the field already has is answered as it is.
        b.route("POST", "field-data/newBrand", req -> {
            JsonObject body = req.body();
            String name = Backend.str(body, "name");
            if (name == null || name.trim().length() < 3) return Res.error(400, "El nombre de la marca es demasiado corto");
            long fieldId = body.has("fieldId") ? body.get("fieldId").getAsLong() : 0;
            if (!"Marca".equals(Backend.str(field(b, fieldId), "name"))) return Res.error(400, "El campo no admite marcas nuevas");
            List<JsonObject> known = new ArrayList<>(b.table("brands").values());
            for (JsonElement e : b.data.getAsJsonArray("fieldData")) known.add(e.getAsJsonObject());
            synchronized (b) {
                for (JsonObject datum : known) {
                    if (datum.get("fieldId").getAsLong() == fieldId && name.trim().equalsIgnoreCase(Backend.str(datum, "name"))) return Res.json(datum);
                }
                JsonObject brand = new JsonObject();
                brand.addProperty("fieldId", fieldId);
                brand.addProperty("name", name.trim());
                brand.addProperty("value", Backend.str(body, "value") == null ? name.trim() : Backend.str(body, "value").trim());
                return Res.json(b.insert("brands", brand, "id"));
            }
        });
    }

    /** Copies the product's fields from a ProductNew body into row; an error message when one is wrong. */
    private static String fill(Backend b, JsonObject row, JsonObject body) {
        String name = Backend.str(body, "name");
        if (name == null || name.trim().length() < 4) return "El título necesita al menos 4 caracteres";
        Double priceDay = Backend.num(body, "priceDay");
        if (priceDay == null || priceDay <= 0) return "Falta el precio por día";
        List<Long> categoryIds = BackendProducts.longs(body.get("categoryId"));
        if (categoryIds.isEmpty()) return "Falta la categoría";
        JsonArray fieldData = new JsonArray();
        try {
            for (long id : categoryIds) BackendProducts.category(b, id);
            if (body.has("fieldData") && body.get("fieldData").isJsonArray()) {
                for (JsonElement e : body.getAsJsonArray("fieldData")) {
                    long id = e.getAsJsonObject().get("id").getAsLong();
                    if (BackendProducts.fieldDatum(b, id) == null) return "No existe la característica " + id;
                    fieldData.add(id);
                }
            }
        } catch (IllegalArgumentException e) {
            return "No existe la categoría";
        }
        row.addProperty("name", name.trim());
        row.addProperty("description", Backend.str(body, "description") == null ? "" : Backend.str(body, "description").trim());
        JsonArray categories = new JsonArray();
        categoryIds.forEach(categories::add);
        row.add("categoryIds", categories);
        row.add("fieldData", fieldData);
        row.addProperty("priceDay", priceDay);
        Double priceBail = Backend.num(body, "priceBail");
        row.addProperty("priceBail", priceBail == null ? 0 : priceBail);
        return null;
    }

    /** Stores each image of the body that carries base64 in its slot (position), or the first free one. */
    private static void placeImages(Backend b, String[] slots, JsonObject body) {
        if (!body.has("images") || !body.get("images").isJsonArray()) return;
        for (JsonElement e : body.getAsJsonArray("images")) {
            JsonObject image = e.getAsJsonObject();
            String base64 = Backend.str(image, "base64");
            if (base64 == null) continue;
            Double position = Backend.num(image, "position");
            int slot = position == null || position < 0 || position >= slots.length ? -1 : position.intValue();
            for (int i = 0; slot < 0 && i < slots.length; i++) if (slots[i] == null) slot = i;
            if (slot >= 0) slots[slot] = b.storeImage(base64);
        }
    }

    /** The filled slots in order: the row's image URLs. */
    private static JsonArray compact(String[] slots) {
        JsonArray urls = new JsonArray();
        for (String url : slots) if (url != null) urls.add(url);
        return urls;
    }

    private static JsonObject field(Backend b, long id) {
        try {
            return BackendProducts.field(b, id);
        } catch (IllegalArgumentException e) {
            return new JsonObject();
        }
    }
}
