/*
 * Checks that drawing on a slice's ROI pixel buffer sets each painted pixel to the top value of
 * its type, for an 8-bit image and a signed 16-bit one.
 */
package ViewerStructure;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import DicomIO.AC_DicomReader;
import DicomIO.TestDicom;

class AC_SliceInfoTest {
	@TempDir
	Path m_Dir;

	@Test
	void paintedPixelsGetTheLargestValueOfTheirBitDepth() throws IOException {
		File file8 = TestDicom.write(m_Dir.resolve("u8").toFile(), true, "1.2.3", 1, 8, false);
		AC_SliceInfo slice8 = new AC_SliceInfo(file8, new AC_DicomReader(file8).getAttirbutes());
		byte[] original8 = slice8.getDrawROIPixelData();
		assertArrayEquals(new byte[] {0, 3, 6, 9}, java.util.Arrays.copyOf(original8, 4));
		slice8.draw(0, 0);
		// Drawing at (0, 0) paints the first three pixels to 0xFF (255), while the fourth keeps
		// its 9.
		assertArrayEquals(new byte[] {-1, -1, -1, 9}, java.util.Arrays.copyOf(slice8.getDrawROIPixelData(), 4));

		File file16 = TestDicom.write(m_Dir.resolve("s16").toFile(), false, "1.2.3", 1, 16, true);
		AC_SliceInfo slice16 = new AC_SliceInfo(file16, new AC_DicomReader(file16).getAttirbutes());
		slice16.draw(7, 7);
		// Bytes 120 and 121 keep the unpainted value 180, and each painted pixel reads as low byte
		// 0xFF, high byte 0x7F, which is 32767, the largest signed 16-bit value.
		assertArrayEquals(new byte[] {(byte) 180, 0, -1, 0x7F, -1, 0x7F}, java.util.Arrays.copyOfRange(slice16.getDrawROIPixelData(), 120, 126));
	}
}
