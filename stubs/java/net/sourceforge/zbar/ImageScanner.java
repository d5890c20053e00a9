/*
 * Stand-in for the ZBar Android bindings (native JNI libraries that don't run here): a small
 * replacement that hands decoding to ZXing. The luma plane of a Y800 image goes through
 * PlanarYUVLuminanceSource and HybridBinarizer to ZXing's readers (QR and the 1-D codes), which
 * may find several codes in one image.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.EnumMap;
import java.util.Map;

public class ImageScanner {
	private SymbolSet results = new SymbolSet();

	/** zbar's scan-line densities: ZXing always looks at the whole image */
	public int setConfig(int symbol, int config, int value) {
		// Every argument is ignored in this stub, unlike ZBar, where such a setting, for example
		// disabling a symbology, changes what gets decoded.
		return 0;
	}

	/**
	 * @return the number of codes found, 0 for none, -1 when the image is not a luma plane
	 */
	public int scanImage(Image image) {
		results = new SymbolSet();
		if (image.data == null || !"Y800".equals(image.format) || image.data.length < image.width * image.height)
			return -1;
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height, 0, 0,
				image.width, image.height, false);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		MultiFormatReader reader = new MultiFormatReader();
		try {
			Result[] found = new GenericMultipleBarcodeReader(reader)
					.decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
			for (Result r : found)
				results.symbols.add(new Symbol(r.getText()));
		} catch (NotFoundException e) {
			// no code in this frame
		}
		return results.symbols.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
