package com.solrevex.ansim.vbv_mpi;

/**
 * 바이트 데이터와 그 크기를 담는 클래스
 */
class Mybuf
{
	public byte[] buf;
	/**
	 * size is stored as given and is never checked against buf.length.
	 */
	public int size;

	public Mybuf(byte[] b, int s)
	{
		buf = b;
		size = s;
	}
}
