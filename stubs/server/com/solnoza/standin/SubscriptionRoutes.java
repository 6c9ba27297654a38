/* Part of the stand-in for the app's server; see AppServer. */
package com.solnoza.standin;

import java.math.BigDecimal;
import java.time.YearMonth;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The purchase flow (SubscribeService): the plans page, an order for a plan, its billing and its
 * confirmation. The plans come from the data file's "plans"; the payment answer comes from
 * AppServer.billing(), and only an order whose payment was accepted can be confirmed, which makes
 * the member a subscriber.
 */
public class SubscriptionRoutes implements Routes {

	private static final Set<String> CARD_TYPES = Set.of("VISA", "MASTER_CARD", "AMERICAN_EXPRESS", "DISCOVER");

	private static final String CURRENCY = "USD";

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss,SSS'Z'");

	private static final class Order {
		final String id;
		final String memberId;
		final JSONObject plan;
		String status = "NEW";
		JSONObject billed;

		Order(String id, String memberId, JSONObject plan) {
			this.id = id;
			this.memberId = memberId;
			this.plan = plan;
		}
	}

	private final Map<String, JSONObject> plans = new ConcurrentHashMap<>();
	private final Map<String, Order> orders = new ConcurrentHashMap<>();
	private final AtomicLong lastOrder = new AtomicLong(7000);
	private JSONArray planList;

	@Override
	public void register(AppServer server) {
		planList = server.data().optJSONArray("plans");
		for (int i = 0; planList != null && i < planList.length(); i++) {
			JSONObject plan = planList.optJSONObject(i);
			plans.put(plan.optString("id"), plan);
		}
		server.route("GET", "/public-v1/users/(?<id>[^/]+)/subscription/select-plans", this::selectPlans);
		server.route("POST", "/public-v1/users/(?<id>[^/]+)/orders", this::newOrder);
		server.route("POST", "/public-v1/users/(?<id>[^/]+)/orders/(?<order>[^/]+)/billing", this::billing);
		server.route("PUT", "/public-v1/users/(?<id>[^/]+)/orders/(?<order>[^/]+)/confirmation", this::confirm);
	}

	/** An HTML fragment with one solnoza://subscription/plans/<id> link per plan. */
	private Reply selectPlans(Request request) throws JSONException {
		request.self(request.path("id"));
		StringBuilder html = new StringBuilder("<h2>Choose your membership</h2>");
		for (int i = 0; planList != null && i < planList.length(); i++) {
			JSONObject plan = planList.getJSONObject(i);
			html.append("<p><a href=\"solnoza://subscription/plans/").append(plan.getString("id")).append("\">")
					.append(plan.getInt("durationAmount")).append(' ').append(unit(plan, plan.getInt("durationAmount")))
					.append(": ").append(money(plan.getDouble("price"))).append("/month</a></p>");
		}
		return Reply.text(200, "text/html; charset=UTF-8", html.toString());
	}

	/** {"addBillingUrl","order":{status,currency,uri,accountUri,id,items[],grandTotal}} */
	private Reply newOrder(Request request) throws JSONException {
		Member member = request.self(request.path("id"));
		JSONObject plan = plans.get(request.json().optString("productId"));
		if (plan == null) {
			throw HttpError.notFound("No such plan");
		}
		Order order = new Order(String.valueOf(lastOrder.incrementAndGet()), member.id(), plan);
		orders.put(order.id, order);
		String path = "/public-v1/users/" + member.id() + "/orders/" + order.id;
		JSONObject total = new JSONObject().put("value", total(plan)).put("currency", CURRENCY);
		JSONObject item = new JSONObject().put("orderId", order.id).put("id", order.id + "-1")
				.put("productUri", request.url("/public-v1/products/" + plan.getString("id"))).put("amount", total);
		return Reply.ok(new JSONObject()
				.put("addBillingUrl", request.url(path + "/billing"))
				.put("order", new JSONObject().put("status", order.status).put("currency", CURRENCY)
						.put("uri", request.url(path)).put("accountUri", request.url("/public-v1/users/" + member.id()))
						.put("id", order.id).put("items", new JSONArray().put(item)).put("grandTotal", total)));
	}

	/**
	 * Checks the form (400 fieldValidationErrors), then charges the card: a declined charge is a 400
	 * payment.rejected; an accepted one bills the order and answers the order to confirm. Billing
	 * again (after editing from the review screen) replaces the earlier billing.
	 */
	private Reply billing(Request request) throws JSONException {
		Order order = orderOf(request);
		JSONObject form = request.json();
		HttpError.FieldErrors errors = new HttpError.FieldErrors();
		for (String key : new String[] { "firstName", "lastName", "address1", "city", "postalCode", "email" }) {
			if (form.optString(key).isBlank()) {
				errors.add(key, "Please enter your " + key.replace("1", "").replaceAll("([A-Z])", " $1").toLowerCase(Locale.ROOT));
			}
		}
		if (!form.optString("email").isBlank() && !form.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			errors.add("email", "Please enter a valid email address");
		}
		if (request.server().geo().country(form.optString("country")) == null) {
			errors.add("country", "Please choose a country");
		}
		String type = form.optString("creditCardType");
		String number = form.optString("creditCardNumber");
		if (!CARD_TYPES.contains(type)) {
			errors.add("creditCardType", "Please choose a card type");
		}
		if (!number.matches("\\d{13,19}") || !luhn(number)) {
			errors.add("creditCardNumber", "The card number is not valid");
		}
		if (!form.optString("cvn").matches("AMERICAN_EXPRESS".equals(type) ? "\\d{4}" : "\\d{3}")) {
			errors.add("cvn", "The security code is not valid");
		}
		int month = form.optInt("creditCardExpirationMonth");
		int year = form.optInt("creditCardExpirationYear");
		if (month < 1 || month > 12 || year < 1) {
			errors.add("creditCardExpirationMonth", "Please enter the expiration date");
		} else if (YearMonth.of(year, month).isBefore(YearMonth.now(ZoneOffset.UTC))) {
			errors.add("creditCardExpirationMonth", "The card has expired");
		}
		errors.throwIfAny();
		if ("COMPLETE".equals(order.status)) {
			throw new HttpError(Reply.reason(400, "order.complete", "This order is already complete"));
		}
		if (!request.server().billing().charge()) {
			order.status = "NEW";
			throw new HttpError(Reply.reason(400, "payment.rejected", "The payment was declined"));
		}
		Geo.PostalCode place = request.server().geo().postalCode(form.getString("country"), form.getString("postalCode"));
		String total = money(total(order.plan));
		order.billed = new JSONObject()
				.put("confirmationNumber", "S" + order.id)
				.put("confirmationUrl", request.url("/public-v1/users/" + order.memberId + "/orders/" + order.id + "/confirmation"))
				.put("installmentPlan", "1 payment of " + total)
				.put("formattedTotalCharges", total)
				.put("formattedTax", money(0))
				.put("billingInfo", new JSONObject().put("state", place == null ? "" : place.state())
						.put("city", form.getString("city")).put("postalCode", form.getString("postalCode"))
						.put("address1", form.getString("address1"))
						.put("creditCardNumber", "*".repeat(number.length() - 4) + number.substring(number.length() - 4)))
				.put("products", new JSONArray().put(product(order.plan)));
		order.status = "BILLED";
		return Reply.ok(order.billed);
	}

	/** Completes a billed order and makes the member a subscriber; expiresAt ends the first term. */
	private Reply confirm(Request request) throws JSONException {
		Order order = orderOf(request);
		if (!"BILLED".equals(order.status)) {
			throw new HttpError(Reply.reason(400, "payment.required", "This order has no accepted payment"));
		}
		order.status = "COMPLETE";
		request.server().members().byId(order.memberId).put("subscriber", true);
		ZonedDateTime expires = ZonedDateTime.now(ZoneOffset.UTC).plusMonths(order.plan.getInt("durationAmount"));
		return Reply.ok(new JSONObject()
				.put("expiresAt", DATE.format(expires))
				.put("confirmationNumber", order.billed.getString("confirmationNumber"))
				.put("formattedTotalCharges", order.billed.getString("formattedTotalCharges"))
				.put("products", order.billed.getJSONArray("products")));
	}

	/** The session member's order of the path. */
	private Order orderOf(Request request) {
		Member member = request.self(request.path("id"));
		Order order = orders.get(request.path("order"));
		if (order == null || !order.memberId.equals(member.id())) {
			throw HttpError.notFound("No such order");
		}
		return order;
	}

	/** The plan as a billed product: its first term, then monthly renewals at the renewal price. */
	private static JSONObject product(JSONObject plan) throws JSONException {
		return new JSONObject().put("key", plan.getString("id")).put("id", plan.getString("id")).put("type", "SUBSCRIPTION")
				.put("basePrice", new JSONObject().put("value", total(plan)))
				.put("durationAmount", plan.getInt("durationAmount"))
				.put("pricePerDurationUnit", new JSONObject().put("value", plan.getDouble("price")))
				.put("durationUnit", plan.getString("durationUnit"))
				.put("formattedPricePerDurationUnit", money(plan.getDouble("price")))
				.put("renewal", new JSONObject()
						.put("pricePerDurationUnit", new JSONObject().put("value", plan.getDouble("renewalPrice")))
						.put("durationAmount", 1).put("durationUnit", plan.getString("durationUnit"))
						.put("formattedPricePerDurationUnit", money(plan.getDouble("renewalPrice"))));
	}

	private static double total(JSONObject plan) throws JSONException {
		return BigDecimal.valueOf(plan.getDouble("price")).multiply(BigDecimal.valueOf(plan.getInt("durationAmount"))).doubleValue();
	}

	private static String money(double value) {
		return String.format(Locale.US, "$%.2f", value);
	}

	private static String unit(JSONObject plan, int amount) {
		String unit = plan.optString("durationUnit").toLowerCase(Locale.ROOT);
		return Character.toUpperCase(unit.charAt(0)) + unit.substring(1) + (amount > 1 ? "s" : "");
	}

	static boolean luhn(String number) {
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}
}
