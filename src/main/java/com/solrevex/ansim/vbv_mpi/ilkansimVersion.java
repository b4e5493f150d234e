/*
 * Exposes one constant version string for this module to read.
 */
package com.solrevex.ansim.vbv_mpi;

public interface ilkansimVersion {
	public static final String vbv_Version = "1.0.053";
}
