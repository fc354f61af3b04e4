/*
 * Parses the dotted string once into an int array. compareTo walks both arrays in step and reads a
 * missing position as 0, so "1.2" equals "1.2.0" and "1.2.10" is newer than "1.2.9".
 */
package jp.co.lorvobex.android.ihighway.util;

/*
 * ドット区切りのバージョン番号（例 "1.2.10"）
 * 数字でない部分や null は 0 として比較する
 */
public final class Version implements Comparable<Version> {

	private final int[] mNumbers;

	public Version(String version) {
		String[] parts = (version == null) ? new String[0] : version.trim().split("\\.");
		mNumbers = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				mNumbers[i] = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				mNumbers[i] = 0;
			}
		}
	}

	// 正: this が新しい、0: 同じ、負: this が古い
	@Override
	public int compareTo(Version other) {
		int length = Math.max(mNumbers.length, other.mNumbers.length);
		for (int i = 0; i < length; i++) {
			int mine = (i < mNumbers.length) ? mNumbers[i] : 0;
			int theirs = (i < other.mNumbers.length) ? other.mNumbers[i] : 0;
			if (mine != theirs) {
				// Returns only -1 or 1, never the difference of the two numbers.
				return (mine > theirs) ? 1 : -1;
			}
		}
		return 0;
	}
}
