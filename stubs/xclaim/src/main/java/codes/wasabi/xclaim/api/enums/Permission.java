// Stand-in for XClaim's claim permissions.
package codes.wasabi.xclaim.api.enums;

public enum Permission {
    BUILD
}
