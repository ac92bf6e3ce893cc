/*
 * A Swing window lists series on the left, draws the selected slice scaled to fit, and uses a
 * slider to pick the slice within the series. inputDCMFiles adds files into a shared
 * AC_ViewrDcmData tree. In labeling mode, mouse presses and drags paint onto the current slice,
 * and an Upload button appears whose action comes from setExtentLinkbtn. Closing disposes the
 * window and resumes the thread given to setTread, so a caller that suspended itself after opening
 * the viewer continues.
 */
package AC_Viewer;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.UIManager;

import com.formdev.flatlaf.FlatLightLaf;

import DicomIO.AC_DicomReader;

import ViewerStructure.AC_SeriesInfo;
import ViewerStructure.AC_SliceInfo;
import ViewerStructure.AC_ViewrDcmData;

import mainFX.config;

/**
* 해당 Class : DICOM Viewer, 레이블링 모드에서는 Slice 위에 그리고 Upload.
*/

public class ViewerMain extends JFrame {
	private final AC_ViewrDcmData m_DCMdata = new AC_ViewrDcmData();
	private final DefaultListModel<AC_SeriesInfo> m_SeriesModel = new DefaultListModel<AC_SeriesInfo>();
	/**
	 * Package-private; the same-package test clears the selection and clicks through these fields.
	 */
	final JList<AC_SeriesInfo> m_SeriesList = new JList<AC_SeriesInfo>(m_SeriesModel);
	private final JSlider m_Slider = new JSlider(0, 0, 0);
	final JButton m_LinkBtn = new JButton("Upload");
	final JPanel m_ImagePanel;
	/**
	 * Scale from the last paint, reused by the mouse handlers to map panel coordinates to pixels;
	 * it stays 1 until a slice has been painted.
	 */
	private double m_dScale = 1;
	private Thread m_Thread = null;    // suspended after opening the viewer

	public static void initializeLookAndFeel() {
		FlatLightLaf.setup();
	}

	public static void applyFlatLafCustomProperties() {
		UIManager.put("Button.arc", 8);
		UIManager.put("Component.arc", 8);
	}

	public ViewerMain(boolean bExitOnClose, String sTitle, boolean bLabeling) {
		super("DICOM Viewer " + sTitle);
		m_ImagePanel = new JPanel() {
			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				AC_SliceInfo slice = getSlice();
				if (slice != null) {
					BufferedImage img = slice.getImage();
					// Fits the image while keeping its aspect ratio. For example, a 256x256 slice
					// in an 800x600 panel gives min(3.125, 2.34) = 2.34 and is drawn 600x600 at
					// the top-left.
					m_dScale = Math.min(getWidth() / (double) img.getWidth(), getHeight() / (double) img.getHeight());
					g.drawImage(img, 0, 0, (int) (img.getWidth() * m_dScale), (int) (img.getHeight() * m_dScale), null);
				}
			}
		};
		if (bLabeling) {
			MouseAdapter painter = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					// A press paints as well, so a single click marks a spot.
					mouseDragged(e);
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					AC_SliceInfo slice = getSlice();
					if (slice != null) {
						// Dividing by the scale inverts the drawing. With scale 2, a click at
						// (10,6) marks pixel (5,3); draw clips to the image.
						slice.draw((int) (e.getX() / m_dScale), (int) (e.getY() / m_dScale));
						m_ImagePanel.repaint();
					}
				}
			};
			m_ImagePanel.addMouseListener(painter);
			m_ImagePanel.addMouseMotionListener(painter);
			add(m_LinkBtn, BorderLayout.NORTH);
		}
		m_SeriesList.addListSelectionListener(e -> {
			// Resetting to 0 before showSeries keeps an index from a longer series from being used
			// against a shorter one.
			m_Slider.setValue(0);
			showSeries();
		});
		m_Slider.addChangeListener(e -> m_ImagePanel.repaint());
		add(new JScrollPane(m_SeriesList), BorderLayout.WEST);
		add(m_ImagePanel, BorderLayout.CENTER);
		add(m_Slider, BorderLayout.SOUTH);
		// The window listener calls close() in both modes, so the waiting thread is resumed
		// however the window is shut.
		setDefaultCloseOperation(bExitOnClose ? EXIT_ON_CLOSE : DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close();
			}
		});
		setSize(900, 700);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	private AC_SliceInfo getSlice() {
		AC_SeriesInfo series = m_SeriesList.getSelectedValue();
		// Returns null when no series is selected.
		return series == null ? null : series.getSliceList().get(m_Slider.getValue());
	}

	// shows the DICOM files, and those in folders
	public void inputDCMFiles(File[] files) {
		// One reader is reused; readDCMFile clears the previous result, so a failed read makes
		// getAttirbutes throw and the file is logged as not DICOM.
		AC_DicomReader reader = new AC_DicomReader();
		for (File file : files) {
			if (file.isDirectory()) {
				inputDCMFiles(file.listFiles());
				continue;
			}
			reader.readDCMFile(file);
			try {
				AC_SeriesInfo series = m_DCMdata.addSlice(file, reader.getAttirbutes());
				// addSlice returns the existing series object for a known UID, and this check
				// keeps it from being listed twice.
				if (!m_SeriesModel.contains(series)) {
					m_SeriesModel.addElement(series);
				}
			} catch (IOException e) {
				config.logger.info("Not DICOM : " + file);
			}
		}
		if (!m_SeriesModel.isEmpty()) {
			if (m_SeriesList.isSelectionEmpty()) {
				// The first series is selected only if nothing is selected yet, so later additions
				// keep the user's choice; showSeries then updates the slider for slices added to
				// the selected series.
				m_SeriesList.setSelectedIndex(0);
			}
			showSeries();
		}
	}

	private void showSeries() {
		AC_SeriesInfo series = m_SeriesList.getSelectedValue();
		if (series != null) {
			// The slider range is 0 to slice count minus 1.
			m_Slider.setMaximum(series.getSliceList().size() - 1);
		}
		m_ImagePanel.repaint();
	}

	public void setExtentLinkbtn(ActionListener listener) {
		m_LinkBtn.addActionListener(listener);
	}

	public AC_ViewrDcmData getDCMdata() {
		return m_DCMdata;
	}

	public void setTread(Thread thread) {
		this.m_Thread = thread;
	}

	/**
	 * Suppresses the warning for Thread.resume, which is deprecated for removal.
	 */
	@SuppressWarnings("removal")
	public void close() {
		dispose();
		if (m_Thread != null) {
			m_Thread.resume();
		}
	}
}
