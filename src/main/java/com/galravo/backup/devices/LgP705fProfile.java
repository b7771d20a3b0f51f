/*
 * Identical to the parent profile except for the model string.
 */
package com.galravo.backup.devices;

public class LgP705fProfile extends LgP705Profile {
	{
		deviceModel = "LG-P705f";
	}
}
