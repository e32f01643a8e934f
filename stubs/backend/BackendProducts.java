/*
 * Part of the backend stand-in (see Backend.java): version check, home, categories, field data, and the
 * products as the app reads them (search with every ProductSearch filter and sort, one product, likes).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import backend.Backend.Res;

class BackendProducts {

    static void register(Backend b) {
        b.open("POST", "check-aplication-version", req -> {
            long versionCode = req.body().get("versionCode").getAsLong();
            int required = 0, recommended = 0;
            for (JsonElement e : b.data.getAsJsonArray("applicationVersions")) {
                JsonObject version = e.getAsJsonObject();
                if (version.get("versionCode").getAsLong() <= versionCode) continue;
                if ("REQUIRED".equals(Backend.str(version, "status"))) required++;
                if ("RECOMMENDED".equals(Backend.str(version, "status"))) recommended++;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("requiredVersionsCount", required);
            answer.addProperty("recommendedVersionsCount", recommended);
            return Res.json(answer);
        });
        b.open("POST", "home", req -> {
            JsonObject home = new JsonObject();
            JsonArray banners = new JsonArray();
            for (JsonElement url : b.data.getAsJsonArray("banners")) {
                JsonObject banner = new JsonObject();
                banner.add("imageUrl", url);
                banners.add(banner);
            }
            home.add("imagePreviewHome", banners);
            JsonArray sections = new JsonArray();
            for (JsonElement id : b.data.getAsJsonArray("homeCategories")) {
                JsonObject category = category(b, id.getAsLong());
                JsonObject section = new JsonObject();
                section.add("categoryId", category.get("id"));
                section.add("categoryName", category.get("name"));
                section.add("products", Backend.array(b.table("products").values().stream()
                        .filter(p -> inCategory(b, p, id.getAsLong()))
                        // the app's product pager of another section leaves out the featured (18) ones
                        .filter(p -> id.getAsLong() == 18 || !inCategory(b, p, 18))
                        .sorted(Comparator.comparing((JsonObject p) -> Backend.str(p, "createdDate")).reversed())
                        .map(p -> product(b, p, req.user)).collect(Collectors.toList())));
                sections.add(section);
            }
            home.add("category", sections);
            return Res.json(home);
        });
        b.open("GET", "categories", req -> {
            long parent = Long.parseLong(req.query.getOrDefault("parent", "0"));
            List<JsonObject> children = new ArrayList<>();
            for (JsonElement e : b.data.getAsJsonArray("categories")) {
                if (e.getAsJsonObject().get("parent").getAsLong() == parent) children.add(categoryWithFields(b, e.getAsJsonObject()));
            }
            return Res.json(Backend.array(children));
        });
        b.open("GET", "field-data/field/{idField}", req -> {
            long idField = req.id("idField");
            List<JsonObject> data = new ArrayList<>();
            for (JsonElement e : b.data.getAsJsonArray("fieldData")) {
                if (e.getAsJsonObject().get("fieldId").getAsLong() == idField) data.add(e.getAsJsonObject());
            }
            data.addAll(b.table("brands").values());
            data.removeIf(d -> d.get("fieldId").getAsLong() != idField);
            return Res.json(Backend.array(data));
        });
        b.open("POST", "products", req -> {
            JsonObject search = req.body();
            int page = Integer.parseInt(req.query.getOrDefault("page", "0"));
            int size = Integer.parseInt(req.query.getOrDefault("size", "24"));
            List<JsonObject> found = search(b, search, req.user);
            List<JsonObject> answer = found.stream().skip((long) page * size).limit(size)
                    .map(p -> product(b, p, req.user)).collect(Collectors.toList());
            return Res.json(Backend.array(answer)).header("x-total-count", String.valueOf(found.size()));
        });
        b.open("GET", "products/{id}", req -> {
            JsonObject row = b.table("products").get(req.id("id"));
            return row == null ? Res.error(404, "No existe el producto") : Res.json(product(b, row, req.user));
        });
        // Toggles the signed-in user's like.
        b.route("GET", "products/{id}/like", req -> {
            JsonObject row = b.table("products").get(req.id("id"));
            if (row == null) return Res.error(404, "No existe el producto");
            synchronized (row) {
                JsonArray likedBy = row.has("likedBy") ? row.getAsJsonArray("likedBy") : new JsonArray();
                JsonElement me = new com.google.gson.JsonPrimitive(req.userId());
                if (!likedBy.remove(me)) likedBy.add(me);
                row.add("likedBy", likedBy);
            }
            return Res.json(product(b, row, req.user));
        });
    }

    /** The products that match a ProductSearch body, in its order. */
    static List<JsonObject> search(Backend b, JsonObject s, JsonObject viewer) {
        String text = Backend.str(s, "likeNameDescription");
        Double latitude = Backend.num(s, "latitude"), longitude = Backend.num(s, "longitude");
        Double distanceRange = Backend.num(s, "distanceRange");
        JsonObject price = s.has("priceDay") && s.get("priceDay").isJsonObject() ? s.getAsJsonObject("priceDay") : new JsonObject();
        Double min = Backend.num(price, "min"), max = Backend.num(price, "max");
        List<Long> exclude = longs(s.get("listExcludeIds"));
        Map<Long, List<Long>> wanted = new TreeMap<>();   // fieldId -> accepted field data ids
        if (s.has("fields") && s.get("fields").isJsonArray()) {
            for (JsonElement f : s.getAsJsonArray("fields")) {
                JsonObject datum = f.getAsJsonObject();
                wanted.computeIfAbsent(datum.get("fieldId").getAsLong(), k -> new ArrayList<>()).add(datum.get("id").getAsLong());
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : b.table("products").values()) {
            if (text != null && !(contains(p, "name", text) || contains(p, "description", text))) continue;
            if (s.has("categoryId") && !s.get("categoryId").isJsonNull() && !inCategory(b, p, s.get("categoryId").getAsLong())) continue;
            double priceDay = p.get("priceDay").getAsDouble();
            if (min != null && priceDay < min || max != null && priceDay > max) continue;
            if (s.has("userId") && !s.get("userId").isJsonNull() && p.get("ownerId").getAsLong() != s.get("userId").getAsLong()) continue;
            if (s.has("onlyUserFavourites") && !s.get("onlyUserFavourites").isJsonNull() && s.get("onlyUserFavourites").getAsBoolean()
                    && (viewer == null || !likedBy(p).contains(viewer.get("userId").getAsLong()))) continue;
            if (exclude.contains(p.get("id").getAsLong())) continue;
            List<Long> data = longs(p.get("fieldData"));
            if (!wanted.values().stream().allMatch(ids -> ids.stream().anyMatch(data::contains))) continue;
            if (distanceRange != null && latitude != null && longitude != null
                    && distance(b, p, latitude, longitude) > distanceRange) continue;
            found.add(p);
        }
        Comparator<JsonObject> order = Comparator.comparing(p -> p.get("id").getAsLong());
        JsonObject sort = s.has("sort") && s.get("sort").isJsonObject() ? s.getAsJsonObject("sort") : new JsonObject();
        if (Backend.str(sort, "priceDay") != null) {
            order = Comparator.comparing(p -> p.get("priceDay").getAsDouble());
            if ("DESC".equals(Backend.str(sort, "priceDay"))) order = order.reversed();
        } else if (Backend.str(sort, "createdDate") != null) {
            order = Comparator.comparing(p -> Backend.str(p, "createdDate"));
            if ("DESC".equals(Backend.str(sort, "createdDate"))) order = order.reversed();
        } else if (Backend.str(sort, "distance") != null && latitude != null && longitude != null) {
            order = Comparator.comparing(p -> distance(b, p, latitude, longitude));
            if ("DESC".equals(Backend.str(sort, "distance"))) order = order.reversed();
        }
        found.sort(order);
        return found;
    }

    /** A stored product as the app's Product, seen by viewer (null when signed out). */
    static JsonObject product(Backend b, JsonObject row, JsonObject viewer) {
        JsonObject p = new JsonObject();
        for (String field : new String[]{"id", "name", "description", "priceDay", "priceBail"}) {
            p.add(field, row.get(field));
        }
        p.addProperty("statusRent", viewer == null ? null : BackendProduct.statusRent(b, row, viewer.get("userId").getAsLong()));
        List<Long> likedBy = likedBy(row);
        long ownerId = row.get("ownerId").getAsLong();
        p.addProperty("likes", likedBy.size());
        p.addProperty("favorite", viewer != null && likedBy.contains(viewer.get("userId").getAsLong()));
        p.addProperty("mine", viewer != null && viewer.get("userId").getAsLong() == ownerId);
        JsonArray images = new JsonArray();
        JsonArray urls = row.getAsJsonArray("images");
        for (int i = 0; i < urls.size(); i++) {
            JsonObject image = new JsonObject();
            image.addProperty("id", row.get("id").getAsLong() * 10 + i);   // product and slot: PUT products names it (BackendProductEdit)
            image.add("imageUrl", urls.get(i));
            image.addProperty("position", i);
            image.add("productId", row.get("id"));
            images.add(image);
        }
        p.add("images", images);
        p.add("mainImageUrl", urls.size() > 0 ? urls.get(0) : null);
        JsonObject user = b.user(ownerId);
        JsonObject owner = new JsonObject();
        owner.addProperty("ownerId", ownerId);
        owner.add("name", user == null ? null : user.get("visualName"));
        owner.add("avatarUrl", user == null ? null : user.get("avatarUrl"));
        // DetailUserView shows the owner's rating and count (assessments: BackendRents).
        List<Integer> ratings = b.table("assessments").values().stream()
                .filter(a -> a.get("userEvaluatedId").getAsLong() == ownerId).map(a -> a.get("rating").getAsInt()).collect(Collectors.toList());
        owner.addProperty("totalRatings", ratings.size());
        owner.addProperty("ratingAverage", ratings.isEmpty() ? null : (float) ratings.stream().mapToInt(Integer::intValue).average().getAsDouble());
        p.add("owner", owner);
        p.add("location", location(b, row));
        JsonArray categories = new JsonArray();
        for (long id : longs(row.get("categoryIds"))) categories.add(categoryWithFields(b, category(b, id)));
        p.add("categories", categories);
        JsonObject fieldsWithDatas = new JsonObject();
        for (long id : longs(row.get("fieldData"))) {
            JsonObject datum = fieldDatum(b, id);
            if (datum == null) continue;
            String fieldName = field(b, datum.get("fieldId").getAsLong()).get("name").getAsString();
            if (!fieldsWithDatas.has(fieldName)) fieldsWithDatas.add(fieldName, new JsonArray());
            fieldsWithDatas.getAsJsonArray(fieldName).add(datum);
            if (fieldName.equals("Marca")) p.add("brand", datum.get("name"));
        }
        p.add("fieldsWithDatas", fieldsWithDatas);
        return p;
    }

    /** The product's own place, else its owner's. */
    static JsonObject location(Backend b, JsonObject row) {
        if (row.has("location") && row.get("location").isJsonObject()) return row.getAsJsonObject("location");
        JsonObject user = b.user(row.get("ownerId").getAsLong());
        JsonObject location = new JsonObject();
        if (user != null) {
            location.add("latitude", user.get("latitude"));
            location.add("longitude", user.get("longitude"));
            location.add("locality", user.get("address"));
        }
        return location;
    }

    /** Kilometres between the product's place and a point. */
    static double distance(Backend b, JsonObject row, double latitude, double longitude) {
        JsonObject location = location(b, row);
        Double lat = Backend.num(location, "latitude"), lon = Backend.num(location, "longitude");
        if (lat == null || lon == null) return Double.MAX_VALUE;
        double dLat = Math.toRadians(lat - latitude), dLon = Math.toRadians(lon - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Whether the product is in the category or one below it. */
    static boolean inCategory(Backend b, JsonObject row, long categoryId) {
        for (long id : longs(row.get("categoryIds"))) {
            for (long c = id; c > 1; c = category(b, c).get("parent").getAsLong()) {
                if (c == categoryId) return true;
            }
        }
        return false;
    }

    static JsonObject category(Backend b, long id) {
        for (JsonElement e : b.data.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException("no category " + id);
    }

    /** A category as the app's Category: id, name and its fields. */
    static JsonObject categoryWithFields(Backend b, JsonObject row) {
        JsonObject category = new JsonObject();
        category.add("id", row.get("id"));
        category.add("name", row.get("name"));
        category.addProperty("filterableOnly", row.has("filterableOnly") && row.get("filterableOnly").getAsBoolean());
        JsonArray fields = new JsonArray();
        JsonElement ids = b.data.getAsJsonObject("categoryFields").get(row.get("id").getAsString());
        for (long id : longs(ids)) fields.add(field(b, id));
        category.add("fields", fields);
        return category;
    }

    static JsonObject field(Backend b, long id) {
        for (JsonElement e : b.data.getAsJsonArray("fields")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException("no field " + id);
    }

    static JsonObject fieldDatum(Backend b, long id) {
        for (JsonElement e : b.data.getAsJsonArray("fieldData")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        }
        return b.table("brands").get(id);
    }

    static List<Long> likedBy(JsonObject row) {
        return longs(row.get("likedBy"));
    }

    static List<Long> longs(JsonElement array) {
        List<Long> values = new ArrayList<>();
        if (array != null && array.isJsonArray()) {
            for (JsonElement e : array.getAsJsonArray()) values.add(e.getAsLong());
        }
        return values;
    }

    private static boolean contains(JsonObject p, String field, String text) {
        String value = Backend.str(p, field);
        return value != null && value.toLowerCase().contains(text.toLowerCase());
    }
}
