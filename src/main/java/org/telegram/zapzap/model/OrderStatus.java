package org.telegram.zapzap.model;

/**
 * Lists three states an order can be in; ordinal() follows this order.
 */
public enum OrderStatus {
    COMPLETED, ACTIVE, INACTIVE
}
