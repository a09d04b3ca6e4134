/*
 * Storage size units from byte to gigabyte, each holding the label that getStorageString gives for
 * its kind number.
 */
package atp.android.lib.kind;

public enum ALStorageKind {

	// 1byte
	BYTE(0),

	// 1Kbyte
	KILO_BYTE(1),

	// 1Mbyte
	MEGA_BYTE(2),

	// 1Gbyte
	GIGA_BYTE(3);

	/**
	 * Factor between two neighbouring units.
	 */
	public static final int STORAGE_UNIT = 1024;

	private String _value;

	private ALStorageKind(int kind) {
		_value = getStorageString(kind);
	}

	/**
	 * Kinds outside 0 to 3 return null.
	 */
	public static String getStorageString(int kind) {
		String ret = null;

		switch (kind) {
		case 0:
			ret = "Byte";
			break;
			
		case 1:
			ret = "KB";
			break;

		case 2:
			ret = "MB";
			break;

		case 3:
			ret = "GB";
			break;
		}

		return ret;
	}

	public String getValue() {
		return _value;
	}
}
