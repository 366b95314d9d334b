/* Stand-in for the AppLovin MAX SDK's load or display error. */
package com.applovin.mediation;

public interface MaxError {
}
