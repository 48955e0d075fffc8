/*
 * Restricts a key to machines whose IP falls in one of a list of ranges. The constructors take
 * either an address text, wrapped as a single range, or a ready array. addData writes the range
 * count, then each range's address bytes and mask bytes, with an empty array for no mask, and
 * Create reads the same layout back in the same order, so the two must change together.
 * isValidForMachine parses the machine's IP text and passes on the first range that matches.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.Machine;
import com.belvidex.anvil.kernel.utils.BinaryBuffer;
import com.belvidex.anvil.kernel.utils.LicenseUtils;

import java.net.InetAddress;

public class TagMachineIp extends LicenseTag {

	/**
	 * The array is kept as given, and getIpRanges returns it directly, so a caller's edits show in
	 * this tag.
	 */
	final IpRange[] _ipRanges;

	public TagMachineIp(String ipText) {
		this(0, ipText);
	}

	public TagMachineIp(long flags, String ipText) {
		super(LicenseTagType.MACHINE_IP, flags);
	    final InetAddress ip = LicenseUtils.text2Ip(ipText);
		// The parsed text address becomes a one-element range array.
		_ipRanges = new IpRange[]{new IpRange(ip)};
	}

	public TagMachineIp(IpRange[] ipRanges) {
		this(0, ipRanges);
	}

	public TagMachineIp(long flags, IpRange[] ipRanges) {
		super(LicenseTagType.MACHINE_IP, flags);
		_ipRanges = ipRanges;
	}

	public IpRange[] getIpRanges() {
		return _ipRanges;
	}

	public String getFirstIp() {
		// Only element 0 is read; an empty array throws ArrayIndexOutOfBoundsException.
		final InetAddress ip = _ipRanges[0].getIp();
		final String address = ip.getHostAddress();
		return address;
	}

	@Override
	public void addData(BinaryBuffer bytes) {
		// The count comes first so the reader knows how many address and mask pairs follow; two
		// ranges give count 2, ip1, mask1, ip2, mask2.
		bytes.addNumber(_ipRanges.length);
		for (int i = 0; i < _ipRanges.length; i++) {
			final IpRange ipRange = _ipRanges[i];
			final InetAddress ip = ipRange.getIp();
			bytes.addByteArray(ip.getAddress());
			final InetAddress mask = ipRange.getMask();
			// An empty array stands for "no mask", and Create turns it back into null.
			bytes.addByteArray(mask != null ? mask.getAddress() : new byte[0]);
		}
	}

	@Override
	public boolean isValidForMachine(Machine machine) {
		final String ipText = machine.getIp();
	    final InetAddress ip = LicenseUtils.text2Ip(ipText);
		// Stays false for an empty range array, because no range can match.
		boolean valid = false;
		for (int j = 0; j < _ipRanges.length; j++) {
			final IpRange ipRange = _ipRanges[j];
			if (ipRange.match(ip)){
				valid = true;
				break;
			}
		}
		return valid;
	}

	public static class Create extends LicenseTag.Create {

		@Override
		public LicenseTag create(long flags, BinaryBuffer bytes) {
			// The iterator argument is passed as it stands.
			final BinaryBuffer.Iterator iterator = bytes.getIterator(4096);
			final int count = (int) iterator.getNumber();
			// A count above 1000 is rejected before the array is allocated; 1000 is accepted and
			// 1001 throws.
			if (count > 1000){
				throw new IllegalStateException();
			}
			final IpRange[] ipRanges = new IpRange[count];
			for (int i = 0; i < ipRanges.length; i++) {
				final byte[] ipBytes = iterator.getByteArray();
				final InetAddress ip = LicenseUtils.address2Ip(ipBytes);
				final byte[] maskBytes = iterator.getByteArray();
				// An empty mask field restores a null mask, mirroring addData.
				final InetAddress mask = maskBytes.length == 0 ? null : LicenseUtils.address2Ip(maskBytes);

				final IpRange ipRange = new IpRange(ip, mask);
				ipRanges[i] = ipRange;
			}
			final LicenseTag tagIp = new TagMachineIp(flags, ipRanges);
			return tagIp;
		}
	}

	@Override
	public String toString(){
		final StringBuffer toStringBuffer = new StringBuffer();
		toStringBuffer.append("Tag: " + getClass().getName() + "\n");
		toStringBuffer.append("IpRanges:\n" + IpRange.toString(_ipRanges));
		return toStringBuffer.toString();
	}
	
	@Override
	protected void fillHtmlWithValue(StringBuffer resultBuffer, String indent) {
		// Renders the ranges as a definition list at the given indent, using the same range text
		// as toString.
		resultBuffer.append("\n");
		resultBuffer.append(indent);
		resultBuffer.append("<dl>\n");
		resultBuffer.append(indent);
		resultBuffer.append("\t<dt>IpRanges:</dt>\n");
		resultBuffer.append(indent);
		resultBuffer.append("\t<dd>");
		resultBuffer.append(IpRange.toString(_ipRanges));
		resultBuffer.append("</dd>\n");
		resultBuffer.append(indent);
		resultBuffer.append("</dl>\n");
	}

}
