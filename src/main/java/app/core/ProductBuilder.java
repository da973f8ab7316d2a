/*
 * Validates its two fields in a fixed order and builds a ProductSpec from itself.
 */
package app.core;

public final class ProductBuilder {
    public String productId;
    public String productType;

    public final ProductSpec build() {
        // Checked first, so a first_party type always throws whatever productId holds; a null type
        // passes here, and with both fields null the id message wins.
        if ("first_party".equals(this.productType)) {
            throw new IllegalArgumentException("Serialized doc id must be provided for first party products.");
        }
        if (this.productId == null) {
            throw new IllegalArgumentException("Product id must be provided.");
        }
        if (this.productType == null) {
            throw new IllegalArgumentException("Product type must be provided.");
        }
        return new ProductSpec(this);
    }
}
