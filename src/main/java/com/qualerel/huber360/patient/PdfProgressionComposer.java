/*
 * Builds a PDF report of one patient's progression. The constructor loads the patient, fills two
 * four-slot progression arrays from ExerciceDataSource, and creates the fonts from the bundled
 * Arial file. generatePdf opens an iText Document on a fixed file name in the PDF directory and
 * sets a header and a page-numbered footer. It then adds a progression chapter, where a
 * ProgressionView is drawn off screen into a bitmap, and an image chapter with one section per PNG
 * file in the list. Chapter numbers come from mChapterIndex, so a second generatePdf call on the
 * same instance keeps counting upward. Any exception makes it return false.
 */
package com.qualerel.huber360.patient;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.lowagie.text.Anchor;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfWriter;
import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;
import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.util.LogFileMgr;
import com.qualerel.huber360.util.StringHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;

public class PdfProgressionComposer	
{
	private static String TAG = "PdfProgressionComposer";
	// Constructeur
	public PdfProgressionComposer(long IDPatient, ArrayList<File> filesList)
	{
		mFilesList = filesList;
		PatientDataSource patientDatasource = new PatientDataSource(Huber360Application.getContext());
		mPatient = patientDatasource.getPatient(IDPatient); 
		
		ExerciceDataSource exerciceDataSrc = new ExerciceDataSource(Huber360Application.getContext());
		// The two arrays are filled in place; field initialisers run before the constructor body,
		// so they already exist here.
		exerciceDataSrc.getProgressionTotale(IDPatient, mArProgressionDatas, mArProgressionTime);

		try 
		{
			// IDENTITY_H with embedding set to true embeds the Arial glyphs so Unicode text
			// renders; on failure the exception is only printed and the constructor still
			// completes.
			mBaseFont = BaseFont.createFont("assets/Arial.ttf", BaseFont.IDENTITY_H, true);
			mTitreFont = new Font(mBaseFont, 18, Font.BOLD);
			mCatFont = new Font(mBaseFont, 16, Font.BOLD);
			mSubCatFont = new Font(mBaseFont, 12, Font.BOLD);
			mTextFont = new Font(mBaseFont,10);
		} 
		catch (DocumentException e) 
		{
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	float[] mArProgressionDatas = new float[4];
	long[] mArProgressionTime = new long[4];
	
	private PatientInfos			mPatient;
	private ArrayList<File>			mFilesList;
	/**
	 * Starts at 1 and is post-incremented per chapter: progression gets 1, images get 2.
	 */
	private int 					mChapterIndex = 1;
	
	
	public boolean generatePdf()
	{ 
		Date date = new Date();
		String strFileName = "test.pdf";
		FileOutputStream fos = null;
		try
		{
			Document document = new Document();
			// A fixed name means each call overwrites the previous file in the PDF directory.
			fos = new FileOutputStream(new File(FileDataBaseMgr.getInstance().getPdfDir(), strFileName));
			// The writer has to be attached before document.open(), or nothing is written to fos.
			PdfWriter.getInstance(document,	fos);
			// Ouverture du document
			document.open();
			// Chaine du header
			String strTitre = "aaaa";
			// Creation du header
			HeaderFooter header = new HeaderFooter(new Phrase(strTitre,mTextFont), false);
			// ajout de l'entete au document
			document.setHeader(header);
			// Ajout d'un footer au document
			HeaderFooter footer = new HeaderFooter(new Phrase(), true);
			// The true argument makes the footer show the page number.
			document.setFooter(footer);
			
			// Ajout des sections
			
			// Progression du patient
			this.addProgressionSection(document);
			
			// Images du patient
			this.addProgressionImageSection(document);
			
			// Fermeture du document
			document.close();
			
			
		} 
		catch (Exception e) 
		{
			// On failure the message is also written to the log file, and the stream is closed
			// here so the file handle is not kept open.
			e.printStackTrace();
			LogFileMgr.getInstance().logOut(TAG, String.valueOf(e.getMessage()));
			if (fos != null)
			{
				try
				{
					fos.close();
				}
				catch (IOException e2)
				{
					e2.printStackTrace();
				}
			}
			return false;
		}
		
		return true;
	}
	
	private void addProgressionSection(Document document)
	{
		Anchor anchor = new Anchor(Huber360Application.getContext().getString(R.string.patient_progression), mCatFont);
		anchor.setName(Huber360Application.getContext().getString(R.string.patient_progression));
		// setTriggerNewPage(false) lets the chapter start on the current page; the explicit
		// newPage() at the end pushes the image chapter onto a new page instead.
		Chapter catPart = new Chapter( new Paragraph(anchor), mChapterIndex++ );
		catPart.setTriggerNewPage(false);
		
		// Generation de la vue ProgressionView
		ProgressionView progView = new ProgressionView(Huber360Application.getContext());
		progView.setModePDF();
		progView.setDatas(mArProgressionDatas, mArProgressionTime); 
		// Renders the view at a fixed 2048×512 pixels, a 4:1 strip that keeps the same ratio once
		// scaled into the page.
		Image img = generateImageFromBitmap(generateBitmapFromView(progView, 2048, 512));
	
		// Insertion de la vue ProgressionView
		Paragraph paragraphe = new Paragraph();
		              
		// Mise a l'echelle sur la largeur utile de la page
		float scaler = ((document.getPageSize().getWidth() - document.leftMargin()
		                   - document.rightMargin()) / img.getWidth()) * 100;
		// scalePercent takes a percentage; on iText's default A4 page (595 pt wide, 36 pt
		// margins), (595-36-36)/2048*100 ≈ 25.5%, so the image fills the usable width.
		img.scalePercent(scaler);
		paragraphe.add(img);
		
		
		catPart.add(paragraphe);
		try 
		{
			// A failed add is only printed, and the method still moves to a new page.
			document.add(catPart);
		} 
		catch (DocumentException e) 
		{
			e.printStackTrace();
		}
		
		document.newPage();
	}
	
	private void addProgressionImageSection(Document document)
	{
		// Options de chargement des images
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Facteur de reduction 
		options.inSampleSize = 1; 
		
		Anchor anchor = new Anchor(Huber360Application.getContext().getString(R.string.remote_bilan), mCatFont);
		anchor.setName(Huber360Application.getContext().getString(R.string.remote_bilan));
		Chapter catPart = new Chapter( new Paragraph(anchor), mChapterIndex++ );
		catPart.setTriggerNewPage(false);
		
		// File names such as "custom_X.png" become the title "X"; other names are split by
		// StringHelper into set and exercise names.
		for(int i = 0; i < mFilesList.size(); i++)
		{
			File file = mFilesList.get(i);
			String strName = file.getName();
			// Suppression de l'extension
			strName = strName.replace(".png", "");
			// Ajout du sous chapitre ; un fichier "custom_" garde son nom, comme dans PdfComposer
			Paragraph subPara = new Paragraph(strName.contains("custom_") ? strName.replace("custom_", "") :
											  StringHelper.getEnsembleName(strName) +
											  " - " +
											  StringHelper.getExerciceName(strName), 
											  mSubCatFont);  
			
			Section subCatPart = catPart.addSection(subPara);
			// An empty paragraph adds vertical space between the section title and its image.
			subCatPart.add(new Paragraph(" "));
			{
				// inSampleSize 1 decodes at full resolution; the image is then scaled down to page
				// width the same way as the progression chart.
				Bitmap bm = BitmapFactory.decodeFile(file.getPath(), options);
				Image image = generateImageFromBitmap(bm);
		        
				// Mise a l'echelle sur la largeur utile de la page
				float scaler = ((document.getPageSize().getWidth() - document.leftMargin()
			                   - document.rightMargin()) / image.getWidth()) * 100;
				image.scalePercent(scaler);
				subCatPart.add(image);
				
			}
		}
		
		
		
		try 
		{
			document.add(catPart);
		} 
		catch (DocumentException e) 
		{
			e.printStackTrace();
		}
	}
	
	private Image generateImageFromBitmap(Bitmap srcBmp)
	{
		
        Image image = null;
        
        try 
        {
			// Compression de la Bitmap
        	ByteArrayOutputStream stream = new ByteArrayOutputStream();
        	// PNG is lossless, so the quality value 100 has no effect; any exception leaves image
        	// null as the return value.
        	srcBmp.compress(Bitmap.CompressFormat.PNG,100, stream);
            byte[] imageInByte	= stream.toByteArray();
			image = com.lowagie.text.Image.getInstance(imageInByte);
		} 
        catch (BadElementException e1) 
        {
			e1.printStackTrace();
		} 
        catch (MalformedURLException e1) 
        {
			e1.printStackTrace();
		} 
        catch (IOException e1) 
        {
			e1.printStackTrace();
		}
        
        
        return image;
	}
	
	private Bitmap generateBitmapFromView(View view, int width, int height)
	{
			// Mesure de la vue
			view.measure(width,height);
			// Layout is set from the measured size, while the bitmap below always uses the
			// requested width and height.
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			
			// Creation d'une Bitmap
    		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    		// Creation d'un canvas
    		Canvas c = new Canvas(b);
    		// Dessin de la vue sur le canvas
    		view.draw(c);
			return b;	
	}
	
    
    /**
     * Set only by the constructor; generatePdf uses mTextFont for the header, while the section
     * methods use mCatFont for chapter titles and mSubCatFont for image titles.
     */
    private BaseFont				mBaseFont;
	private Font				 	mTitreFont;
	private Font 					mCatFont ;
	private Font 					mSubCatFont ;
	@SuppressWarnings("unused")
	private Font 					mTextFont;
	@SuppressWarnings("unused")
	private Font 					mTextItalicFont;


}
