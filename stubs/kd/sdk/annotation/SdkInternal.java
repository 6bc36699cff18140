// Stand-in for the platform SDK's marker annotation of internal API.
package kd.sdk.annotation;

public @interface SdkInternal {
}
