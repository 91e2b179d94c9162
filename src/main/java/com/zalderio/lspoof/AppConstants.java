package com.zalderio.lspoof;

/**
 * Constants shared by Home and LocationService.
 */
public interface AppConstants {
}
