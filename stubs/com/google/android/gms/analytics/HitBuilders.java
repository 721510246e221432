package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics' hit builders: each setter puts its value into the hit map. */
public class HitBuilders {
	static class HitBuilder<T extends HitBuilder<T>> {
		private final Map<String, String> hit = new HashMap<String, String>();

		HitBuilder(String type) {
			hit.put("type", type);
		}

		@SuppressWarnings("unchecked")
		T set(String key, Object value) {
			// This stub keys the hit map by plain names such as "type" and "transactionId", unlike
			// Google Analytics, whose builders use measurement-protocol parameter keys such as
			// "&t" and "&ti".
			hit.put(key, String.valueOf(value));
			return (T) this;
		}

		public T setTransactionId(String id) {
			return set("transactionId", id);
		}

		public T setCurrencyCode(String code) {
			return set("currencyCode", code);
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(hit);
		}
	}

	public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
		public TransactionBuilder() {
			super("transaction");
		}

		public TransactionBuilder setAffiliation(String affiliation) {
			return set("affiliation", affiliation);
		}

		public TransactionBuilder setRevenue(double revenue) {
			return set("revenue", revenue);
		}

		public TransactionBuilder setTax(double tax) {
			return set("tax", tax);
		}

		public TransactionBuilder setShipping(double shipping) {
			return set("shipping", shipping);
		}
	}

	public static class ItemBuilder extends HitBuilder<ItemBuilder> {
		public ItemBuilder() {
			super("item");
		}

		public ItemBuilder setName(String name) {
			return set("name", name);
		}

		public ItemBuilder setSku(String sku) {
			return set("sku", sku);
		}

		public ItemBuilder setCategory(String category) {
			return set("category", category);
		}

		public ItemBuilder setPrice(double price) {
			return set("price", price);
		}

		public ItemBuilder setQuantity(long quantity) {
			return set("quantity", quantity);
		}
	}
}
