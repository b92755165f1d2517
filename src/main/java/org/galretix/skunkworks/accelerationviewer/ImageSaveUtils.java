/*
 * Saves a BufferedImage to a file picked through a Swing save dialog, and does nothing when the
 * image is null. A path that exists but is not a regular file is rejected, and an existing file is
 * only overwritten after the user confirms. The lowercased extension chooses JPG or PNG encoding
 * via ImageIO; any other extension, or an IOException while writing, ends in an error dialog.
 */
package org.galretix.skunkworks.accelerationviewer;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ImageSaveUtils {

	public static void showSaveDialog(Component parent, final JFileChooser fileChooser, File preselect, BufferedImage image) {
		if (image != null) {

			if (preselect != null)
				fileChooser.setSelectedFile(preselect);

			int ok = fileChooser.showSaveDialog(parent);
			if (ok == JFileChooser.APPROVE_OPTION) {
				File f = fileChooser.getSelectedFile();
				System.out.println("file: " + f);
				if (f == null)
					return;
				
				if (f.exists() && !f.isFile()) {
					GuiTools_old.showErrorDialog(parent, "Not a valid file: " + f);
					return;
				}

				if (f.exists()) {
					ok = GuiTools_old.showConfirmationDialog(parent, "Warning", "File exists! Overwrite current file?");
					if (ok != JOptionPane.YES_OPTION)
						return;
				}

				// Lowercasing lets a name like "Photo.PNG" match too; a name without one of the
				// two extensions is rejected rather than given one.
				String name = f.getName().toLowerCase();
				if (name.endsWith(".jpg")) {
					try {
						ImageIO.write(image, "jpg", f);
					} catch (IOException ex) {
						GuiTools_old.showErrorDialog(parent, "Error during saving of image " + f);
					}
				}
				else if (name.endsWith(".png")) {
					try {
						ImageIO.write(image, "png", f);
					} catch (IOException ex) {
						GuiTools_old.showErrorDialog(parent, "Error during saving of image " + f);
					}
				}
				else {
					GuiTools_old.showErrorDialog(parent, "Only JPG and PNG image formats are supported");
				}

			}
		}
	}

}
