// Stand-in for AppLovin MAX's MaxAdapterListener.
package com.applovin.mediation.adapter.listeners;

public interface MaxAdapterListener {
}
