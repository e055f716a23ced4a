package com.dallezo.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Part of the stand-in for the app's web API (see Backend).
 * Invoices of booked trips ("invoices", each with its "payments" and "vouchers"), the travellers
 * filled in for them ("invoice_travelers"), and what a payment needs: the gateway's key and the
 * PayU hash made with the merchant salt ("payment_gateway"), and card lookups by BIN
 * ("card_bins"). Paying itself happens at the gateway, which is not part of this server; EBS's
 * page, which the app opens on this host, is served as a stand-in that never takes a payment.
 */
final class PaymentsApi implements Backend.Api {

    @Override
    public void register(Backend backend) {
        final Store store = backend.store;

        Backend.Handler paymentInfo = call -> {
            JsonObject user = UsersApi.currentUser(store, call);
            if (user == null) {
                return UsersApi.unauthorized();
            }
            JsonObject payment = null;
            JsonObject invoice = null;
            for (JsonElement item : store.list("invoices")) {
                for (JsonElement each : item.getAsJsonObject().getAsJsonArray("payments")) {
                    if (UsersApi.string(each.getAsJsonObject(), "id").equals(call.path.get("id"))) {
                        payment = each.getAsJsonObject();
                        invoice = item.getAsJsonObject();
                    }
                }
            }
            if (!call.path.containsKey("id")) {
                // A booked quote before its invoice: the quote's payment stands for both.
                payment = invoice = quotePayment(store, call.query.get("trip_id"), call.query.get("quote_id"));
            }
            if (payment == null || ownTrip(store, invoice, user) == null) {
                return UsersApi.failure(404, "No such payment.");
            }
            JsonObject gateway = store.object("payment_gateway");
            JsonObject info = new JsonObject();
            // Each instalment names its gateway (PAYU or EBS).
            info.addProperty("method", payment.has("method") ? UsersApi.string(payment, "method") : UsersApi.string(gateway, "method"));
            info.addProperty("payukey", UsersApi.string(gateway, "key"));
            info.addProperty("payu_url", UsersApi.string(gateway, "url"));
            info.add("tripId", invoice.get("requested_trip_id"));
            info.add("currency", payment.get("traveler_currency"));
            info.addProperty("amount", Math.round(payment.get("from_traveler").getAsDouble()));
            info.add("amount_actual", payment.get("from_traveler_actual"));
            info.add("email", user.get("email"));
            info.addProperty("name", UsersApi.string(user, "first_name"));
            info.addProperty("phone", UsersApi.string(user, "phone_no"));
            info.add("destination", invoice.get("destination_name"));
            info.addProperty("product_info", "Trip to " + UsersApi.string(invoice, "destination_name"));
            info.addProperty("txnid", "TT" + UsersApi.string(payment, "id") + "-" + System.currentTimeMillis());
            info.addProperty("surl", backend.url() + "/payments/" + UsersApi.string(payment, "id") + "/success");
            info.addProperty("furl", backend.url() + "/payments/" + UsersApi.string(payment, "id") + "/failure");
            info.add("agent_name", invoice.get("agent_name"));
            // The convenience fee of the instalment, as its invoice row shows it.
            for (String field : new String[]{"cfee_text_short", "cfee_text", "dest_charge"}) {
                if (payment.has(field)) {
                    info.add(field, payment.get(field));
                }
            }
            if (gateway.has("paytm")) {
                JsonObject paytm = gateway.getAsJsonObject("paytm").deepCopy();
                paytm.addProperty("order_id", UsersApi.string(info, "txnid"));
                paytm.add("amount", info.get("amount"));
                paytm.add("cust_id", user.get("id"));
                paytm.add("email", user.get("email"));
                paytm.addProperty("phone", UsersApi.string(user, "phone_no"));
                paytm.addProperty("paytm_callback_url", backend.url() + "/payments/" + UsersApi.string(payment, "id") + "/paytm");
                info.add("paytm_params", paytm);
            }
            if ("Paid".equals(UsersApi.string(payment, "status"))) {
                info.addProperty("status", "failure");
                info.addProperty("error_reason", "Already Paid!");
            } else {
                info.addProperty("status", "pending");
            }
            // PayU's hash of the payment details call, key|command|user credential|salt, and of the
            // payment itself, key|txnid|amount|productinfo|firstname|email|||||||||||salt.
            info.addProperty("payment_hash", sha512(UsersApi.string(gateway, "key") + "|payment_related_details_for_mobile_sdk|"
                    + UsersApi.string(gateway, "key") + ":" + UsersApi.string(user, "id") + "|" + UsersApi.string(gateway, "salt")));
            info.addProperty("secure_hash_pg", sha512(UsersApi.string(info, "payukey") + "|" + UsersApi.string(info, "txnid")
                    + "|" + UsersApi.string(info, "amount") + "|" + UsersApi.string(info, "product_info")
                    + "|" + UsersApi.string(info, "name") + "|" + UsersApi.string(info, "email")
                    + "|||||||||||" + UsersApi.string(gateway, "salt")));
            // PayU's hash of the deletion of a stored card, key|command|user credential|salt.
            info.addProperty("delete_card_hash", sha512(UsersApi.string(gateway, "key") + "|delete_user_card|"
                    + UsersApi.string(gateway, "key") + ":" + UsersApi.string(user, "id") + "|" + UsersApi.string(gateway, "salt")));
            // PayU's hash of the EMI plans call, key|command|amount|salt.
            info.addProperty("emi_hash_ios", sha512(UsersApi.string(gateway, "key") + "|getEmiAmountAccordingToInterest|"
                    + UsersApi.string(info, "amount") + "|" + UsersApi.string(gateway, "salt")));
            return info;
        };
        backend.route("GET", "/api/v1/payments/{id}", paymentInfo);
        backend.route("GET", "/api/v1/payments", paymentInfo);

        // EBS's payment page, which the app opens in a web view. EBS is a payment gateway and is
        // not rebuilt: the page never reaches EBS's success address, so nothing is paid.
        backend.route("GET", "/ebs", call -> new Backend.Response(200, "<html><body><h1>Payment failed</h1>"
                + "<p>EBS is not available.</p></body></html>", "text/html; charset=utf-8"));

        // The gateway posts the outcome of a payment to the success or failure URL it was given.
        backend.route("POST", "/payments/{id}/{outcome}", call -> {
            for (JsonElement item : store.list("invoices")) {
                for (JsonElement payment : item.getAsJsonObject().getAsJsonArray("payments")) {
                    if (UsersApi.string(payment.getAsJsonObject(), "id").equals(call.path.get("id"))) {
                        if ("success".equals(call.path.get("outcome"))) {
                            payment.getAsJsonObject().addProperty("status", "Paid");
                        }
                        return UsersApi.success("Recorded.");
                    }
                }
            }
            JsonObject quotePayment = store.find("quote_payments", "id", call.path.get("id"));
            if (quotePayment != null && "success".equals(call.path.get("outcome"))) {
                quotePayment.addProperty("status", "Paid");
            }
            return quotePayment != null ? UsersApi.success("Recorded.") : UsersApi.failure(404, "No such payment.");
        });

        backend.route("POST", "/api/v1/payments/card_info", call -> {
            JsonObject card = store.find("card_bins", "bin", UsersApi.string(call.json(), "alpha"));
            if (card == null) {
                // An unknown BIN has no category; the app then asks for another card.
                JsonObject unknown = new JsonObject();
                unknown.addProperty("cardCategory", "");
                return unknown;
            }
            return card;
        });

        backend.route("GET", "/api/v1/invoices/{id}", call -> {
            JsonObject invoice = ownInvoice(store, call);
            if (invoice == null) {
                return UsersApi.failure(404, "No such invoice.");
            }
            JsonObject detail = new JsonObject();
            detail.add("invoice", shown(store, invoice));
            for (JsonElement payment : invoice.getAsJsonArray("payments")) {
                if (!"Paid".equals(UsersApi.string(payment.getAsJsonObject(), "status"))) {
                    detail.add("payment_next", payment);
                    break;
                }
            }
            return detail;
        });

        backend.route("GET", "/api/v1/invoices/{id}/vouchers", call -> {
            JsonObject invoice = ownInvoice(store, call);
            if (invoice == null) {
                return UsersApi.failure(404, "No such invoice.");
            }
            // Each voucher's file is served here.
            JsonArray vouchers = invoice.getAsJsonArray("vouchers").deepCopy();
            for (JsonElement voucher : vouchers) {
                voucher.getAsJsonObject().addProperty("doc_url", backend.url() + "/vouchers/"
                        + UsersApi.string(voucher.getAsJsonObject(), "id") + "/" + UsersApi.string(voucher.getAsJsonObject(), "doc_file_name"));
            }
            return vouchers;
        });

        backend.route("GET", "/vouchers/{id}/{name}", call -> {
            for (JsonElement item : store.list("invoices")) {
                for (JsonElement voucher : item.getAsJsonObject().getAsJsonArray("vouchers")) {
                    JsonObject found = voucher.getAsJsonObject();
                    if (UsersApi.string(found, "id").equals(call.path.get("id"))) {
                        return new Backend.Response(200, "%PDF-1.4\n% " + UsersApi.string(found, "voucher_type")
                                + " voucher " + UsersApi.string(found, "doc_file_name") + "\n%%EOF\n", "application/pdf");
                    }
                }
            }
            return UsersApi.failure(404, "No such voucher.");
        });

        backend.route("GET", "/api/v1/invoices/{id}/travelers", call -> {
            JsonObject invoice = ownInvoice(store, call);
            if (invoice == null) {
                return UsersApi.failure(404, "No such invoice.");
            }
            return travelers(store, invoice);
        });

        backend.route("PUT", "/api/v1/invoices/{id}/travelers", call -> {
            JsonObject invoice = ownInvoice(store, call);
            if (invoice == null) {
                return UsersApi.failure(404, "No such invoice.");
            }
            JsonObject sent = call.json().has("invoice") ? call.json().getAsJsonObject("invoice") : new JsonObject();
            JsonObject stored = travelers(store, invoice).getAsJsonObject("invoice");
            stored.add("travel_details", sent.has("travel_details") ? sent.get("travel_details") : new JsonArray());
            // Documents with a file are stored (under a new id the first time); the blank ones the
            // app sends for a traveller without documents are dropped.
            for (JsonElement detail : stored.getAsJsonArray("travel_details")) {
                JsonArray kept = new JsonArray();
                for (JsonElement document : detail.getAsJsonObject().getAsJsonArray("attachments")) {
                    if (document.getAsJsonObject().has("file")) {
                        kept.add(document.getAsJsonObject().has("id") ? document.getAsJsonObject() : store.add("documents", document.getAsJsonObject()));
                    }
                }
                detail.getAsJsonObject().add("attachments", kept);
            }
            return travelers(store, invoice);
        });

        backend.route("PUT", "/api/v1/vouchers/{voucher_id}/status", call -> {
            JsonObject user = UsersApi.currentUser(store, call);
            if (user == null) {
                return UsersApi.unauthorized();
            }
            for (JsonElement item : store.list("invoices")) {
                for (JsonElement voucher : item.getAsJsonObject().getAsJsonArray("vouchers")) {
                    if (UsersApi.string(voucher.getAsJsonObject(), "id").equals(call.path.get("voucher_id"))
                            && ownTrip(store, item.getAsJsonObject(), user) != null) {
                        // No rejection reason accepts the voucher (0); any other rejects it (1).
                        JsonObject answer = call.json();
                        int reason = answer.has("rejection_reason") ? answer.get("rejection_reason").getAsInt() : 0;
                        voucher.getAsJsonObject().addProperty("status", reason == 0 ? 0 : 1);
                        voucher.getAsJsonObject().add("feedback", answer);
                        return UsersApi.success("Voucher updated.");
                    }
                }
            }
            return UsersApi.failure(404, "No such voucher.");
        });
    }

    // The invoice with its trip's state and offer, as the app's InvoiceDetail reads them.
    private static JsonObject shown(Store store, JsonObject invoice) {
        JsonObject copy = invoice.deepCopy();
        JsonObject trip = store.find("requested_trips", "id", UsersApi.string(invoice, "requested_trip_id"));
        JsonObject requested = copy.getAsJsonObject("requested_trip");
        requested.add("rtrip_status", trip.get("status"));
        requested.addProperty("show_offer", true);
        requested.addProperty("offer_valid", trip.has("offer_applied") && trip.get("offer_applied").getAsBoolean());
        for (String field : new String[]{"offer_code", "offer_msg", "offer_type"}) {
            if (trip.has(field)) {
                requested.add(field, trip.get(field));
            }
        }
        copy.addProperty("valid", UsersApi.string(invoice, "discount_traveller").matches("[1-9]\\d*"));
        copy.add("msg", trip.get("offer_msg"));
        return copy;
    }

    /**
     * Takes a coupon's discount off each invoice of the trip, from its next unpaid instalment; a
     * null coupon gives back the discount taken before.
     */
    static void discount(Store store, String tripId, JsonObject coupon) {
        for (JsonElement item : store.list("invoices")) {
            JsonObject invoice = item.getAsJsonObject();
            if (!UsersApi.string(invoice, "requested_trip_id").equals(tripId)) {
                continue;
            }
            JsonArray payments = invoice.getAsJsonArray("payments");
            if (invoice.has("discount_payment_id")) {
                for (JsonElement payment : payments) {
                    if (UsersApi.string(payment.getAsJsonObject(), "id").equals(UsersApi.string(invoice, "discount_payment_id"))) {
                        change(payment.getAsJsonObject(), invoice.get("discount_traveller").getAsInt());
                    }
                }
                invoice.remove("discount_payment_id");
                invoice.addProperty("discount_traveller", 0);
            }
            if (coupon == null) {
                continue;
            }
            // discount_type 1 is an amount off; any other is a percentage of the price.
            int value = coupon.get("offer_val").getAsInt();
            int off = coupon.get("discount_type").getAsInt() == 1 ? value
                    : (int) Math.round(invoice.get("price").getAsDouble() * value / 100);
            for (JsonElement payment : payments) {
                if (!"Paid".equals(UsersApi.string(payment.getAsJsonObject(), "status"))) {
                    change(payment.getAsJsonObject(), -off);
                    invoice.add("discount_payment_id", payment.getAsJsonObject().get("id"));
                    invoice.addProperty("discount_traveller", off);
                    break;
                }
            }
        }
    }

    private static void change(JsonObject payment, int amount) {
        payment.addProperty("from_traveler", payment.get("from_traveler").getAsDouble() + amount);
        payment.addProperty("from_traveler_actual", payment.get("from_traveler_actual").getAsDouble() + amount);
    }

    // The travellers of an invoice as the app's TravelerUpload; at first one blank entry for each
    // adult and child of the invoice.
    private static JsonObject travelers(Store store, JsonObject invoice) {
        JsonObject stored = store.find("invoice_travelers", "id", UsersApi.string(invoice, "id"));
        if (stored == null) {
            stored = new JsonObject();
            stored.add("id", invoice.get("id"));
            JsonArray details = new JsonArray();
            for (String type : new String[]{"adult", "child"}) {
                for (int i = 0; i < invoice.get(type + "_count").getAsInt(); i++) {
                    JsonObject blank = new JsonObject();
                    blank.addProperty("detail_type", type);
                    blank.add("attachments", new JsonArray());
                    details.add(blank);
                }
            }
            stored.add("travel_details", details);
            store.list("invoice_travelers").add(stored);
        }
        JsonObject upload = new JsonObject();
        upload.add("invoice", stored);
        return upload;
    }

    /**
     * The payment of a booked quote that has no invoice yet, kept under "quote_payments": unpaid at
     * first, for the quote's price (times the adults when priced per person), in the quote's
     * currency. It carries the trip, agent and destination an invoice would. Null for a quote that
     * is not booked.
     */
    private static JsonObject quotePayment(Store store, String tripId, String quoteId) {
        JsonObject trip = store.find("requested_trips", "id", tripId);
        JsonObject payment = store.find("quote_payments", "quote_id", quoteId);
        if (trip == null || payment != null) {
            return payment;
        }
        for (JsonElement item : trip.getAsJsonArray("quotes")) {
            JsonObject quote = item.getAsJsonObject();
            if (UsersApi.string(quote, "id").equals(quoteId) && quote.get("status").getAsInt() == 2) {
                int units = "per person".equalsIgnoreCase(UsersApi.string(quote, "perperson")) ? trip.get("adult").getAsInt() : 1;
                payment = new JsonObject();
                payment.add("requested_trip_id", trip.get("id"));
                payment.add("quote_id", quote.get("id"));
                payment.addProperty("agent_name", UsersApi.string(quote.getAsJsonObject("user"), "first_name") + " "
                        + UsersApi.string(quote.getAsJsonObject("user"), "last_name"));
                payment.add("destination_name", trip.get("to_loc"));
                payment.addProperty("status", "Scheduled");
                payment.add("traveler_currency", quote.get("currency"));
                payment.addProperty("from_traveler", quote.get("price").getAsDouble() * units);
                payment.addProperty("from_traveler_actual", quote.get("price").getAsDouble() * units);
                return store.add("quote_payments", payment);
            }
        }
        return null;
    }

    private static JsonObject ownInvoice(Store store, Backend.Call call) {
        JsonObject user = UsersApi.currentUser(store, call);
        JsonObject invoice = store.find("invoices", "id", call.path.get("id"));
        return user != null && invoice != null && ownTrip(store, invoice, user) != null ? invoice : null;
    }

    private static JsonObject ownTrip(Store store, JsonObject invoice, JsonObject user) {
        JsonObject trip = store.find("requested_trips", "id", UsersApi.string(invoice, "requested_trip_id"));
        return trip != null && UsersApi.string(trip, "user_id").equals(UsersApi.string(user, "id")) ? trip : null;
    }

    private static String sha512(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
