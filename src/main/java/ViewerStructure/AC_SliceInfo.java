/*
 * Decodes one slice's uncompressed little-endian pixels from its DICOM structure and renders them
 * as a min–max stretched gray image. It keeps a mask of pixels painted by the user, which
 * getDrawROIPixelData turns into replacement PixelData.
 */
package ViewerStructure;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import DicomDataStucture.AC_DcmStructure;

/**
* 해당 Class : Slice (비압축 8/16 bit).
*/

public class AC_SliceInfo {
	private final File m_File;
	final int m_iInstance;
	private final int m_iRows;
	private final int m_iColumns;
	private final int m_iBits;
	private final boolean m_bSigned;
	private final byte[] m_PixelData;
	private final boolean[] m_Draw;    // painted pixels

	AC_SliceInfo(File file, AC_DcmStructure dcmS) {
		this.m_File = file;
		String sInstance = dcmS.getTagValue(0x00200013);
		// A missing InstanceNumber sorts as 0; non-numeric text throws NumberFormatException.
		this.m_iInstance = sInstance.isEmpty() ? 0 : Integer.parseInt(sInstance);
		this.m_iRows = readUS(dcmS, 0x00280010);
		this.m_iColumns = readUS(dcmS, 0x00280011);
		this.m_iBits = readUS(dcmS, 0x00280100);
		this.m_bSigned = readUS(dcmS, 0x00280103) == 1;
		this.m_PixelData = dcmS.getValue(0x7FE00010);
		this.m_Draw = new boolean[m_iRows * m_iColumns];
	}

	private static int readUS(AC_DcmStructure dcmS, int iTag) {
		byte[] value = dcmS.getValue(iTag);
		// Absent values give 0, so missing Rows or Columns leave an empty mask and a blank image.
		return value.length < 2 ? 0 : (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
	}

	public File getFile() {
		return m_File;
	}

	private int getPixel(int i) {
		// Any BitsAllocated other than 8 is read as 16-bit.
		if (m_iBits == 8) {
			return m_bSigned ? m_PixelData[i] : m_PixelData[i] & 0xFF;
		}
		int iValue = (m_PixelData[2 * i] & 0xFF) | (m_PixelData[2 * i + 1] & 0xFF) << 8;
		// The short cast sign-extends: bytes FF FF give -1 when signed and 65535 when unsigned.
		return m_bSigned ? (short) iValue : iValue;
	}

	// gray scaled by min and max, painted pixels red
	public BufferedImage getImage() {
		int iMin = Integer.MAX_VALUE;
		int iMax = Integer.MIN_VALUE;
		// The loop runs over rows*columns from the mask, not over the data length.
		for (int i = 0; i < m_Draw.length; i++) {
			iMin = Math.min(iMin, getPixel(i));
			iMax = Math.max(iMax, getPixel(i));
		}
		BufferedImage img = new BufferedImage(m_iColumns, m_iRows, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < m_Draw.length; i++) {
			// With test pixels 0..189, the value 93 maps to 93*255/189 = 125. When all pixels are
			// equal, max(1,…) avoids dividing by zero and gives gray 0.
			int iGray = (getPixel(i) - iMin) * 255 / Math.max(1, iMax - iMin);
			// Multiplying by 0x010101 copies the gray into the R, G and B bytes.
			img.setRGB(i % m_iColumns, i / m_iColumns, m_Draw[i] ? 0xFF0000 : iGray * 0x010101);
		}
		return img;
	}

	public void draw(int iX, int iY) {
		// Paints a 5x5 square centred on the point, clipped to the image.
		for (int y = Math.max(0, iY - 2); y <= Math.min(m_iRows - 1, iY + 2); y++) {
			for (int x = Math.max(0, iX - 2); x <= Math.min(m_iColumns - 1, iX + 2); x++) {
				m_Draw[y * m_iColumns + x] = true;
			}
		}
	}

	// a copy of PixelData whose painted pixels hold the largest value
	public byte[] getDrawROIPixelData() {
		byte[] pixelData = m_PixelData.clone();
		int iBytes = m_iBits / 8;
		for (int i = 0; i < m_Draw.length; i++) {
			if (m_Draw[i]) {
				// For unsigned pixels every byte becomes FF (255 or 65535); for signed pixels the
				// high byte is 7F, giving 127 or 32767.
				Arrays.fill(pixelData, i * iBytes, (i + 1) * iBytes, (byte) 0xFF);
				if (m_bSigned) {
					pixelData[(i + 1) * iBytes - 1] = 0x7F;
				}
			}
		}
		return pixelData;
	}
}
