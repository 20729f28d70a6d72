/*
 * Reply of one withdrawal request; amount and message are filled only when code is 0.
 */
package com.selrara.fanli;

final class WithdrawResult {
    String message;
    int code;
    int amount;

    WithdrawResult() {
    }
}
