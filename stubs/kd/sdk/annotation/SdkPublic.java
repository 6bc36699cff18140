// Stand-in for the platform SDK's marker annotation of public API.
package kd.sdk.annotation;

public @interface SdkPublic {
}
