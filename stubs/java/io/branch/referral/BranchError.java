// Stand-in for Branch's error (the Branch service can't be had), with its obfuscated fields:
// a_4 the message, b the code.
package io.branch.referral;

public class BranchError {
    public final String a_4;
    public final int b;

    public BranchError(String message, int code) {
        a_4 = message;
        b = code;
    }
}
