/*
 * Builds a multi-chapter PDF file for one patient with the iText (com.lowagie) API and reports
 * success as a boolean. The constructor picks an embedded font by locale and loads the patient,
 * progression, kine, anamnese, questionnaire and bilan records, skipping each optional record
 * whose ID is zero. generatePdf then opens the output file and appends content in a fixed order:
 * kine header, title, patient chapter and progression chapter, then the anamnese, questionnaire,
 * bilan and chart chapters when their data is present. Charts are Android views that are measured,
 * laid out and drawn into bitmaps, then PNG-encoded into iText images. The section methods share
 * the loaded records, the fonts and the mChapterIndex counter, so they must run after the
 * constructor and in the order generatePdf calls them.
 */
package com.qualerel.huber360.bilan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import com.lowagie.text.Anchor;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Section;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPCellEvent;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.qualerel.huber360.Huber360Application;
import com.qualerel.huber360.R;
import com.qualerel.huber360.db.AnamneseDataSource;
import com.qualerel.huber360.db.AnamneseInfos;
import com.qualerel.huber360.db.BilanDataSource;
import com.qualerel.huber360.db.BilanInfos;
import com.qualerel.huber360.db.ExerciceDataSource;
import com.qualerel.huber360.db.FileDataBaseMgr;
import com.qualerel.huber360.db.KineDataSource;
import com.qualerel.huber360.db.KineInfos;
import com.qualerel.huber360.db.PatientDataSource;
import com.qualerel.huber360.db.PatientInfos;
import com.qualerel.huber360.db.QuestionnaireDataSource;
import com.qualerel.huber360.db.QuestionnaireInfos;
import com.qualerel.huber360.db.ZoneInfos;
import com.qualerel.huber360.patient.PostureView;
import com.qualerel.huber360.patient.ProgressionView;
import com.qualerel.huber360.util.LogFileMgr;
import com.qualerel.huber360.util.StringHelper;
import com.qualerel.huber360.util.Vector2D;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;

public class PdfComposer
{
    /**
     * Tag passed to LogFileMgr when generatePdf catches an exception.
     */
    private static String TAG = "PdfComposer";
    /**
     * Ten question string IDs. Index q here selects row q of marReponseStr and entry q of the
     * questionnaire's marScore, and addQuestionnaireSection loops q from 0 to 9, so both tables
     * must keep exactly ten rows.
     */
    private static int[] marQuestionStr = {  R.string.questionnaire_question_dormir,
                                                   R.string.questionnaire_question_reveil,
                                                   R.string.questionnaire_question_travail,
                                                   R.string.questionnaire_question_stress,
                                                   R.string.questionnaire_question_exercice,
                                                   R.string.questionnaire_question_boire,
                                                   R.string.questionnaire_question_fumer,
                                                   R.string.questionnaire_question_alimentation,
                                                   R.string.questionnaire_question_limite,
                                                   R.string.questionnaire_question_sante};

    /**
     * Four answer labels per question, in the column order they are printed. Column j stands for
     * score 3 - j, so the first label matches score 3 and the last matches score 0. For example, a
     * score of 1 on question 0 outlines column 2 of row 0.
     */
    private static int[][] marReponseStr = {{R.string.questionnaire_reponse_tres_bien, R.string.questionnaire_reponse_bien, R.string.questionnaire_reponse_mal, R.string.questionnaire_reponse_tres_mal},
                                                     {R.string.questionnaire_reponse_jamais, R.string.questionnaire_reponse_rarement, R.string.questionnaire_reponse_souvent, R.string.questionnaire_reponse_tres_souvent},
                                                     {R.string.questionnaire_reponse_du_tout, R.string.questionnaire_reponse_un_peu, R.string.questionnaire_reponse_assez, R.string.questionnaire_reponse_beaucoup},
                                                     {R.string.questionnaire_reponse_du_tout, R.string.questionnaire_reponse_un_peu, R.string.questionnaire_reponse_assez, R.string.questionnaire_reponse_beaucoup},
                                                     {R.string.questionnaire_reponse_tres_souvent, R.string.questionnaire_reponse_souvent, R.string.questionnaire_reponse_rarement, R.string.questionnaire_reponse_jamais},
                                                     {R.string.questionnaire_reponse_tres_souvent, R.string.questionnaire_reponse_souvent, R.string.questionnaire_reponse_rarement, R.string.questionnaire_reponse_jamais},
                                                     {R.string.questionnaire_reponse_0_cigarette, R.string.questionnaire_reponse_2_5_cigarette, R.string.questionnaire_reponse_5_10_cigarette, R.string.questionnaire_reponse_plus_10_cigarette},
                                                     {R.string.questionnaire_reponse_tres_souvent, R.string.questionnaire_reponse_souvent, R.string.questionnaire_reponse_rarement, R.string.questionnaire_reponse_jamais},
                                                     {R.string.questionnaire_reponse_du_tout, R.string.questionnaire_reponse_un_peu, R.string.questionnaire_reponse_assez, R.string.questionnaire_reponse_beaucoup},
                                                     {R.string.questionnaire_reponse_excellente, R.string.questionnaire_reponse_bonne, R.string.questionnaire_reponse_satisfaisante, R.string.questionnaire_reponse_mauvaise}};

    /**
     * Upper bound on a chart's scaled height in addChartSection. A chart that is still taller than
     * this after being fitted to the page width is rescaled to exactly this height.
     */
    private static float MAX_HEIGHT_IMAGE_CHART = 293;
    /**
     * Lower bound on the vertical space given to each chart. A shorter chart is followed by an
     * empty paragraph whose spacing makes up the difference.
     */
    private static float MIN_HEIGHT_IMAGE_CHART = 292;

    /**
     * Cell event that strokes a rounded outline just inside a table cell. addQuestionnaireSection
     * attaches it to the cell of the selected answer.
     */
    class RoundRectangle implements PdfPCellEvent
    {
        /**
         * Four CMYK components, passed in order to setCMYKColorStrokeF.
         */
        protected int[] color;

        public RoundRectangle(int[] color)
        {
            this.color = color;
        }

        public void cellLayout(PdfPCell cell, Rectangle rect, PdfContentByte[] canvas)
        {
            // The table's line canvas is painted after its background canvas, so the outline sits
            // over any cell background.
            PdfContentByte cb = canvas[PdfPTable.LINECANVAS];
            // The rectangle is inset by 1.5 on each side, so it loses 3 in width and height, and
            // its corner radius is 4. A 100 x 20 cell at the origin gets an outline at (1.5, 1.5)
            // that is 97 x 17.
            cb.roundRectangle(rect.getLeft() + 1.5f, rect.getBottom() + 1.5f, rect.getWidth() - 3, rect.getHeight() - 3, 4);
            cb.setLineWidth(1.5f);
            cb.setCMYKColorStrokeF(color[0], color[1], color[2], color[3]);
            cb.stroke();
            // Sets the stroke colour to a fixed CMYK value after stroking, so later strokes on
            // this shared canvas do not keep the outline colour.
            cb.setCMYKColorStrokeF(0f, 0f, 0f, 255f);
        }
    }

    /**
     * Cell event that fills an inset rounded rectangle, with the same geometry as RoundRectangle,
     * on the cell's background layer.
     */
    class CellBackground implements PdfPCellEvent
    {
        public void cellLayout(PdfPCell cell, Rectangle rect, PdfContentByte[] canvas)
        {

            // The background canvas is painted beneath the cell's text, so the fill never covers
            // it.
            PdfContentByte cb = canvas[PdfPTable.BACKGROUNDCANVAS];
            cb.roundRectangle(rect.getLeft() + 1.5f, rect.getBottom() + 1.5f, rect.getWidth() - 3, rect.getHeight() - 3, 4);
            cb.setCMYKColorFill(0, 255, 0, 0);
            cb.fill();
        }
    }

    /**
     * Embedded TrueType font chosen in the constructor from the current locale. All the text fonts
     * below are rebuilt from it.
     */
    BaseFont mBaseFont;
    
    /**
     * These fonts start as Times Roman. Because they are static, every constructor call replaces
     * them for all instances, and they keep their Times Roman values only if font loading fails
     * before any instance has replaced them.
     */
    private static Font mTitreFont      = new Font(Font.TIMES_ROMAN, 18,
            Font.BOLD);
    private static Font mCatFont        = new Font(Font.TIMES_ROMAN, 16,
            Font.BOLD);
    private static Font mSubCatFont     = new Font(Font.TIMES_ROMAN, 12,
            Font.BOLD);
    private static Font mTextFont       = new Font(Font.TIMES_ROMAN, 10,
            Font.NORMAL);
    private static Font mTextItalicFont = new Font(Font.TIMES_ROMAN, 10,
            Font.ITALIC);

    /**
     * Used to create the views rendered into the PDF and to decode the default drawables.
     */
    private Context           mContext;

    /**
     * The patient ID keys the patient record, the progression data and the photo path. For the
     * three IDs below it, zero means the record is not loaded and its chapter is left out.
     */
    private long              mIDPatient;
    private long              mIDQuest;
    private long              mIDAnamnese;
    private long              mIDBilan;
    private PatientInfos      mPatient;
    private AnamneseInfos     mAnamnese;
    private QuestionnaireInfos mQuest;
    private BilanInfos        mBilan;
    private KineInfos         mKine;
    /**
     * Chart image files. Each one becomes a section of the chart chapter. generatePdf calls size()
     * on this list, so it must not be null.
     */
    private ArrayList<File>   mFilesList;

    /**
     * Built in generatePdf before any section is added, so addPatientSection and addKineHeader can
     * rely on them.
     */
    private Image             mImageContact;
    private Image             mImageKine;
    /**
     * Title text, set in generatePdf and used both for the page header and for the centred title.
     */
    private String            mStrTitre;
    /**
     * Comment text. It is tested with isEmpty, so it must not be null; when it is empty, the
     * comment block and the page break tied to it are skipped.
     */
    private String            mStrString;

    /**
     * When true, the patient chapter shows the contact photo and ends with a page break.
     */
    boolean                   mbPhoto = false;
    
    /**
     * Four progression values and their times, filled in place by getProgressionTotale in the
     * constructor and handed to ProgressionView in addProgressionSection.
     */
    float mArProgressionDatas[] = new float[4];
    long  mArProgressionTime[] = new long[4];

    /** Détail du bilan */
    RombergView                          mViewRombergYO;               // View for the Romberg yeux ouverts
    /**
     * Each of these views is created in addBilanSection only when its step bit is set. The
     * subsection methods read their computed fields, so those methods must run after compute and
     * after the radius alignment.
     */
    RombergView                          mViewRombergYF;               // View for the Romberg yeux fermes
    RombergView                          mViewUnipodalGauche;          // View for the Unipodal gauche
    RombergView                          mViewUnipodalDroite;          // View for the Unipodal droite
    /**
     * Compressed to PNG in addTitlePage and createTable.
     */
    private Bitmap mBitmapRomberYO;
    private Bitmap                       mBitmapMarche;
    private Bitmap                       mBitmapLimitesStabilite;

    /**
     * Each image is assigned in addBilanSection just before the subsection method that places it
     * is called.
     */
    private Image                        mImageRombergYO;             // Image for the Romberg yeux ouverts
    private Image                        mImageRombergYF;             // Image for the Romberg yeux fermes
    private Image                        mImageUnipodalGauche;        // Image for the Unipodal gauche
    private Image                        mImageUnipodalDroite;        // Image for the Unipodal droite
    /**
     * Stays null when no walk points are found. addBilanMarcheSubSection checks for null before
     * using it.
     */
    private Image                        mImageMarche;                // Image for the marche
    private Image                        mImageLimitesStabilite;      // Image for the limites de stabilite
    private Image                        mImageRestrictionMobilite;
    private Image                        mImageForcePushLeft;                      // Image for force
    private Image                        mImageForcePushRight;                     // Image for force
    private Image                        mImageForcePullLeft;                      // Image for force
    private Image                        mImageForcePullRight;                     // Image for force
    private Image                        mImageCoordination;                       // Image for coordination

    /**
     * Its mlfArea is printed by addBilanLimitesStabiliteSubSection, so the view must be created
     * and fed its data before that call.
     */
    LimiteStabiliteView                  mViewLimiteStabilite;
            
    /**
     * Starts at 1 and is post-incremented each time a chapter is created, so chapter numbers
     * follow the order of creation with no gaps. For example, with no anamnese and no
     * questionnaire, the bilan chapter is number 3.
     */
    private int mChapterIndex = 1;
    
    /**
     * Loads fonts and database records eagerly, so generatePdf works only from fields. getPatient
     * must return a record, because its mIDKine is read a few lines later. Records whose IDs are
     * zero stay null.
     */
    public PdfComposer(Context context, long IDPatient, long IDBilan, long IDQuest, long IDAnamnese, boolean bPhoto, String strCommentaires, ArrayList<File> filesList)
    {
        mContext = context;

        mIDPatient = IDPatient;
        mIDBilan = IDBilan;
        mIDQuest = IDQuest;
        mIDAnamnese = IDAnamnese;
        mbPhoto = bPhoto;
        mStrString = strCommentaires;
        
        try
        {
            // "zh" and "ko" get dedicated CJK-capable fonts, and every other locale uses Arial.
            // IDENTITY_H with EMBEDDED embeds the glyphs as Unicode, so non-Latin text renders
            // without fonts installed on the reader's side.
            String strCurrentLanguage = StringHelper.getCurrentLocale();
            if (strCurrentLanguage.equals("zh"))
            {
                // Chinese
                mBaseFont = BaseFont.createFont("assets/DroidSansFallback.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            }
            else if (strCurrentLanguage.equals("ko"))
            {
                // Korean
                mBaseFont = BaseFont.createFont("assets/NanumGothic.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            }
            else
            {
                // Other languages
                mBaseFont = BaseFont.createFont("assets/Arial.ttf", BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
            }
            // Rebuilds the fonts at the same sizes from the chosen base font. Body text gets no
            // explicit style, and italic goes from 10 to 12 points.
            mTitreFont      = new Font(mBaseFont, 18,
                    Font.BOLD);
            mCatFont        = new Font(mBaseFont, 16,
                    Font.BOLD);
            mSubCatFont     = new Font(mBaseFont, 12,
                    Font.BOLD);
            mTextFont       = new Font(mBaseFont, 10);
            mTextItalicFont = new Font(mBaseFont, 12,
                    Font.ITALIC);
        }
        catch (DocumentException e)
        {
            // A font failure is only printed, and construction continues with whatever fonts the
            // static fields already hold.
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Get patient infos
        PatientDataSource patientDatasource = new PatientDataSource(context);
        mPatient = patientDatasource.getPatient(mIDPatient);

        // Get Progression
        ExerciceDataSource exerciceDataSrc = new ExerciceDataSource(context);
        // Fills mArProgressionDatas and mArProgressionTime in place. Both arrays are sized 4.
        exerciceDataSrc.getProgressionTotale(mIDPatient, mArProgressionDatas, mArProgressionTime);
        
        // The kine record is loaded only for a nonzero kine ID. addKineHeader tests the same
        // condition before reading mKine, so it never dereferences a null record there.
        if (mPatient.mIDKine != 0)
        {
            KineDataSource kineDataSrc = new KineDataSource(context);
            mKine = kineDataSrc.getKine(mPatient.mIDKine);
        }
        // The three optional records are loaded under the same zero checks that generatePdf uses
        // to decide which chapters to add.
        if (mIDAnamnese != 0)
        {
            // Get anamnese infos
            AnamneseDataSource anamnesesDataSrc = new AnamneseDataSource(context);
            mAnamnese = anamnesesDataSrc.getAnamnese(mIDAnamnese);
        }
        if (mIDQuest != 0)
        {
            // Get questionnaire infos
            QuestionnaireDataSource questDataSource = new QuestionnaireDataSource(context);
            mQuest = questDataSource.getQuestionnaire(mIDQuest);
        }

        if (mIDBilan != 0)
        {
            // Get Bilan info
            BilanDataSource bilanDataSource = new BilanDataSource(context);
            mBilan = bilanDataSource.getBilan(mIDBilan);
        }

        mFilesList = filesList;
    }

    /**
     * Returns true once the document is closed. Any exception that reaches this method is logged,
     * the stream is closed, the partial file is deleted and false is returned. DocumentExceptions
     * raised inside the section methods are only printed there, so they do not make this method
     * fail.
     */
    public boolean generatePdf()
    {
        // Patient photo, or the default person drawable when no file exists, wrapped as an iText
        // image for the patient chapter.
        Bitmap temp = getContactBitmap(mIDPatient);
        mImageContact = generateImageFromBitmap(temp);
        
        temp = getKineBitmap(mPatient.mIDKine);
        // Scales the kine picture to 70 percent, and the int casts truncate. A 200 x 101 bitmap
        // becomes 140 x 70.
        Bitmap resized = Bitmap.createScaledBitmap(temp, (int)(temp.getWidth() * 0.7), (int)(temp.getHeight() * 0.7), true);
        mImageKine = generateImageFromBitmap(resized);

        Date currentDate = new Date();

        // The file name joins the report label, first name and last name, and the formatted
        // date-time, then ends in .pdf.
        String strFileName =  String.format("%s_%s_%s.pdf", Huber360Application.getContext().getString(R.string.rapport_rapport), mPatient.mPrenom +"_"+ mPatient.mNom, StringHelper.FormatFileNameDateTime(currentDate));

        File pdfFile = null;
        FileOutputStream outStream = null;
        try
        {
            Document document = new Document();
            pdfFile = new File(FileDataBaseMgr.getInstance().getPdfDir(),
                                                                          strFileName);
            outStream = new FileOutputStream(pdfFile);
            // Attaching the writer before open is what makes the document write PDF output into
            // outStream.
            PdfWriter.getInstance(document, outStream);
            document.open();
            mStrTitre = Huber360Application.getContext().getString(R.string.rapport_rapport) + " " + mPatient.mPrenom + " " + mPatient.mNom + " " + StringHelper.FormatStringDateTime(currentDate);

            // HeaderFooter's boolean turns page numbering on or off. The header shows the title
            // with no number, and the footer has an empty phrase plus the page number.
            HeaderFooter header = new HeaderFooter(new Phrase(mStrTitre, mTextFont), false);
            document.setHeader(header);
            HeaderFooter footer = new HeaderFooter(new Phrase(), true);
            document.setFooter(footer);

            // The order of these calls is the order of content in the file and also fixes the
            // chapter numbers taken from mChapterIndex.
            addKineHeader(document);
            addTitle(document);

            addPatientSection(document);
            addProgressionSection(document);
            // Optional chapters are gated on the same IDs that decided, in the constructor,
            // whether their records were loaded.
            if (mIDAnamnese != 0)
            {
                addAnamneseSection(document);
            }
            if (mIDQuest != 0)
            {
                addQuestionnaireSection(document);
            }
            if (mIDBilan != 0)
            {
                addBilanSection(document);
            }
            if (mFilesList.size() != 0)
            {
                addChartSection(document);
            }
            // Closing finishes the PDF structure and the output stream. A file left without close
            // is incomplete.
            document.close();
            
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogFileMgr.getInstance().logOut(TAG, String.format("%s", e.getMessage()));
            // outStream is non-null only after pdfFile was assigned, so the delete below always
            // has a file object to act on.
            if (outStream != null)
            {
                try
                {
                    outStream.close();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                }
                pdfFile.delete();
            }
            
            return false;
        }
    }

    /**
     * Adds a borderless two-column table with the kine picture on the left and the kine's contact
     * lines on the right, padded with a blank line above and below.
     */
    private void addKineHeader(Document document)
    {
        Paragraph header = new Paragraph();
        addEmptyLine(header, 1);
        
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);

        try
        {
            // A 1:3 ratio gives the picture column a quarter of the page width.
            table.setWidths(new float[] { 1, 3 });
        }
        catch (DocumentException e1)
        {
            e1.printStackTrace();
        }

        // mImageKine is built in generatePdf, which must run before this method.
        PdfPCell cell = new PdfPCell(mImageKine);
        cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);

        PdfPCell cell1;

        // Same condition under which the constructor loaded mKine, so mKine is non-null inside
        // this branch.
        if (mPatient.mIDKine != 0)
        {
           cell1 = new
           PdfPCell(new Phrase(mKine.mPrenom + " " + mKine.mNom + "\n" +
           mKine.mTitre + "\n\n" + mKine.mAdresse + " " + mKine.mVille + " " +
           mKine.mCodePostal + "\n" + mKine.mTel,
           mTextFont));
        }
        else
        {
            // An empty cell still fills the second column. PdfPTable renders only complete rows,
            // so leaving it out would drop the picture row.
            cell1 = new PdfPCell(new Phrase(""));
        }
        cell1.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
        cell1.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell1);


        header.add(table);
        
        addEmptyLine(header, 1);
        
        try
        {
            document.add(header);
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds the centred title followed by two blank paragraphs.
     */
    private void addTitle(Document document)
    {
        Paragraph title = new Paragraph(mStrTitre, mTitreFont);
        title.setAlignment(Element.ALIGN_CENTER);
        addEmptyLine(title, 2);

        try
        {
            document.add(title);
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds the personal-information chapter: an optional photo row, a label/value table of patient
     * fields, and the comments when there are any.
     */
    private void addPatientSection(Document document)
    {
        Anchor anchor = new Anchor(
                Huber360Application.getContext().getString(R.string.patient_informations_personnelles), mCatFont);
        anchor.setName(Huber360Application.getContext().getString(R.string.patient_informations_personnelles));
        // Takes the next chapter number. setTriggerNewPage(false) lets the chapter begin on the
        // current page instead of forcing a break.
        Chapter catPart = new Chapter(new Paragraph(anchor), mChapterIndex++);
        catPart.setTriggerNewPage(false);
        catPart.add(new Paragraph(" "));
        
        // The photo sits in a 1:2 two-column table whose second cell is blank only to complete the
        // row.
        if (mbPhoto)
        {
            PdfPTable table = new PdfPTable(2);
            table.setWidthPercentage(100);
            
            try
            {
                table.setWidths(new float[] { 1, 2 });
            }
            catch (DocumentException e1)
            {
                e1.printStackTrace();
            }
            
            PdfPCell cell = new PdfPCell(mImageContact);
            cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
            
            PdfPCell cell1 = new PdfPCell(new Phrase(" "));
            cell1.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            cell1.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell1);
            
            catPart.add(table);
            catPart.add(new Paragraph(" "));
        }
        
        // Each pair of cells below is one row: the label in the narrow column and the value in the
        // wide one, both borderless.
        PdfPTable table = new PdfPTable(2);
        table.setWidthPercentage(100);

        try
        {
            table.setWidths(new float[] { 1, 2 });
        }
        catch (DocumentException e1)
        {
            e1.printStackTrace();
        }

        PdfPCell cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.patient_nom), mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(mPatient.mNom, mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.patient_prenom), mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(mPatient.mPrenom, mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.patient_secu), mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(mPatient.mNIR, mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.patient_naissance), mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        // The birth date goes through the same date-time formatter used for the title.
        cell = new PdfPCell(new Phrase(StringHelper.FormatStringDateTime(mPatient.mDateNaissance), mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.patient_taille), mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        // Height and weight are printed with fixed "cm" and "kg" suffixes after the stored values.
        cell = new PdfPCell(new Phrase(mPatient.mTaille + " cm", mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.patient_poids), mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(mPatient.mPoids + " kg", mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        
        cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.patient_medecin), mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(mPatient.mMedecin, mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);

        catPart.add(table);
        catPart.add(new Paragraph(" "));
        // The comment heading and text are added only for non-empty text, followed by a spacer
        // line.
        if(!mStrString.isEmpty())
        {
            catPart.add(new Paragraph(Huber360Application.getContext().getString(R.string.rapport_commentaires)));
            catPart.add(new Paragraph(mStrString, mTextFont));
            catPart.add(new Paragraph(" "));
        }
        try
        {
            document.add(catPart);
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
        }
        // Breaks the page only when the photo or the comments were added. Otherwise the
        // progression chapter continues on the same page.
        if (mbPhoto || !mStrString.isEmpty()) 
        {
            document.newPage();
        }
    }

    /**
     * Renders a ProgressionView to a 2048 x 512 bitmap and scales it to 25 percent, a quarter of
     * its pixel size. The chapter always ends with a page break.
     */
    private void addProgressionSection(Document document)
    {
        Anchor anchor = new Anchor(
                Huber360Application.getContext().getString(R.string.patient_progression), mCatFont);
        anchor.setName(Huber360Application.getContext().getString(R.string.patient_progression));
        Chapter catPart = new Chapter(new Paragraph(anchor), mChapterIndex++);
        catPart.setTriggerNewPage(false);
        
        ProgressionView progView = new ProgressionView(mContext);
        // PDF mode is set before the data and before drawing, so the bitmap is drawn in that mode.
        progView.setModePDF();
        progView.setDatas(mArProgressionDatas, mArProgressionTime);

        Image img = generateImageFromBitmap(generateBitmapFromView(progView, 2048, 512));

        Paragraph paragraphe = new Paragraph();
        img.scalePercent(25);
        paragraphe.add(img);
        catPart.add(paragraphe);
        

        try
        {
            document.add(catPart);
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
        }

        document.newPage();

    }

    /**
     * Adds the questionnaire chapter: the total score, then a table with one row per question
     * showing all four answers and an outline around the chosen one.
     */
    private void addQuestionnaireSection(Document document)
    {
        Anchor anchor = new Anchor(
                Huber360Application.getContext().getString(R.string.questionnaire_questionnaire) + " " + StringHelper.FormatStringDateTime(mQuest.mDateTime), mCatFont);
        anchor.setName(Huber360Application.getContext().getString(R.string.questionnaire_questionnaire) + " " + StringHelper.FormatStringDateTime(mQuest.mDateTime));
        Chapter catPart = new Chapter(new Paragraph(anchor), mChapterIndex++);
        catPart.setTriggerNewPage(false);

        // computeScore must run before mScore is read. Ten questions scored 0 to 3 give the
        // maximum of 30 printed after the slash.
        mQuest.computeScore();
        catPart.add(new Paragraph(" "));
        catPart.add(new Paragraph(Huber360Application.getContext().getString(R.string.questionnaire_score) + " " + mQuest.mScore + "/30", mTextFont));
        catPart.add(new Paragraph(" "));

        // Five columns: a question column twice as wide as each of the four answer columns.
        PdfPTable table = new PdfPTable(5);
        table.setWidthPercentage(100);
        try
        {
            table.setWidths(new float[] { 2, 1, 1, 1, 1 });
        }
        catch (DocumentException e1)
        {
            e1.printStackTrace();
        }
        
        PdfPCell cell;
        // Padding on the default cell applies to the cells added from plain phrases. The
        // highlighted cell is built separately, so it sets the same padding itself to keep the
        // rows even.
        table.getDefaultCell().setPadding(5);
        
        for ( int q=0; q<10; q++ )
        {
            table.addCell(new Phrase(Huber360Application.getContext().getString(marQuestionStr[q]), mTextFont));
            
            for ( int j=0; j<4; j++ )
            {
                // Answers are listed from score 3 down to 0; the chosen one is outlined
                if (mQuest.marScore[q] == (3-j))
                {
                    cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(marReponseStr[q][j]), mTextFont));
                    cell.setPadding(5);
                    // CMYK components (255, 0, 255, 0) passed to the outline event, so the chosen
                    // answer is stroked in that colour.
                    cell.setCellEvent(new RoundRectangle(new int[]{255, 0, 255, 0}));
                    table.addCell(cell);
                }
                else
                {
                    table.addCell(new Phrase(Huber360Application.getContext().getString(marReponseStr[q][j]), mTextFont));
                }                
            }                
        }

        catPart.add(table);
        try
        {
            document.add(catPart);
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
        }

        document.newPage();

    }

    /**
     * Adds the anamnese chapter: two posture views rendered side by side in a 6:1:6 table, with a
     * numbered list of each view's zone descriptions beneath it.
     */
    private void addAnamneseSection(Document document)
    {
        Anchor anchor = new Anchor(
                Huber360Application.getContext().getString(R.string.anamnese_anamnese) + " " + StringHelper.FormatStringDateTime(mAnamnese.mDateTime), mCatFont);
        anchor.setName(Huber360Application.getContext().getString(R.string.anamnese_anamnese) + " " + StringHelper.FormatStringDateTime(mAnamnese.mDateTime));
        Chapter catPart = new Chapter(new Paragraph(anchor), mChapterIndex++);
        catPart.setTriggerNewPage(false);

        catPart.add(new Paragraph(" "));
        PostureView frontPostureView = new PostureView(mContext);
        // The two PostureViews differ only in their second setDatas flag. Both use the same
        // anamnese ID and the patient's sex flag.
        frontPostureView.setDatas(mIDAnamnese, true, mPatient.mbSexeFemme, true);
                
        // Both bitmaps use PostureView's own photo dimensions, so they share one size.
        Image imgFront = generateImageFromBitmap(generateBitmapFromView(frontPostureView, PostureView.PHOTO_WIDTH, PostureView.PHOTO_HEIGHT));
        PostureView backPostureView = new PostureView(mContext);
        backPostureView.setDatas(mIDAnamnese, false, mPatient.mbSexeFemme, true);
        Image imgBack = generateImageFromBitmap(generateBitmapFromView(backPostureView, PostureView.PHOTO_WIDTH, PostureView.PHOTO_HEIGHT));

        PdfPTable table = new PdfPTable(3);
        table.setWidthPercentage(100);
        try
        {
            table.setWidths(new float[] { 6, 1, 6 });
        }
        catch (DocumentException e1)
        {
            e1.printStackTrace();
        }

        table.addCell(imgFront);
        // Empty, borderless middle cell that keeps the two images apart and completes the row.
        PdfPCell cell = new PdfPCell(new Phrase());
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        table.addCell(imgBack);

        cell = new PdfPCell(new Phrase(formatStrZone(frontPostureView.getZonelist()), mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        
        // Middle spacer of the second row, matching the narrow column above.
        cell = new PdfPCell();
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(formatStrZone(backPostureView.getZonelist()), mTextFont));
        cell.setBorder(PdfPCell.NO_BORDER);
        table.addCell(cell);

        catPart.add(table);
        
        try
        {
            document.add(catPart);
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
        }

        document.newPage();
    }
    
    /**
     * Numbers each zone description from 1, followed by a blank line. Two zones "A" and "B" give
     * "1. A\n\n2. B\n\n", and an empty list gives an empty string.
     */
    private String formatStrZone(ArrayList<ZoneInfos> list)
    {
        String strZone = new String();
                
        for (int i=0; i<list.size(); i++) 
        {
            ZoneInfos elt = list.get(i);
            strZone += Integer.toString(i+1) + ". " +  elt.mStrDescription + "\n\n";
        }

        return strZone;
    }
    
    /**
     * Adds one chapter for the bilan. Each set bit of mStepMask (1, 2, 4, 8, 16, 32, 64) builds
     * that step's view images and then calls its subsection method, and the whole chapter is added
     * to the document at the end.
     */
    private void addBilanSection(Document document)
    {
        Anchor anchor = new Anchor(Huber360Application.getContext().getString(R.string.remote_bilan) + " "
                + StringHelper.FormatStringDateTime(mBilan.mDateTime), mCatFont);
        anchor.setName(Huber360Application.getContext().getString(R.string.remote_bilan) + " "
                + StringHelper.FormatStringDateTime(mBilan.mDateTime));
        Chapter catPart = new Chapter(new Paragraph(anchor), mChapterIndex++);
        catPart.setTriggerNewPage(false);

        if ((mBilan.mStepMask & 1) != 0)
        {
            FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();
            
            mViewRombergYO = new RombergView(mContext);
            mViewRombergYO.setModePDF();
            
            // Points are looked up by bilan ID and a name prefix. A null result leaves the view
            // uncomputed, but it is still drawn and its fields are still printed.
            ArrayList<Vector2D> arrayPoint = fileDataBaseMgr.getPointsBilan(mIDBilan, "StabilityEyesOpened_");
            if ( arrayPoint != null )
            {
                mViewRombergYO.compute(arrayPoint);
            }
            
            mViewRombergYF = new RombergView(mContext);
            mViewRombergYF.setModePDF();
            arrayPoint = fileDataBaseMgr.getPointsBilan(mIDBilan, "StabilityEyesClosed_");
            if ( arrayPoint != null )
            {
                mViewRombergYF.compute(arrayPoint);
            }
            
            // Both views share the larger window radius
            double lfRayon1 = mViewRombergYO.getRayonCmFenetre();
            double lfRayon2 = mViewRombergYF.getRayonCmFenetre();
            // For example, radii of 3.0 and 4.5 give both views 4.5, so the eyes-open and
            // eyes-closed plots are drawn at the same scale.
            if ( lfRayon1 < lfRayon2 )
            {
                mViewRombergYO.setRayonCmFenetre(lfRayon2);
                mViewRombergYF.setRayonCmFenetre(lfRayon2);
            }
            else
            {
                mViewRombergYO.setRayonCmFenetre(lfRayon1);
                mViewRombergYF.setRayonCmFenetre(lfRayon1);
            }

            
            // Both plots are rendered at 700 x 512 only after the radius is aligned, so the images
            // reflect the shared scale.
            mImageRombergYO = generateImageFromBitmap(generateBitmapFromView(mViewRombergYO, 700, 512));
            mImageRombergYF = generateImageFromBitmap(generateBitmapFromView(mViewRombergYF, 700, 512));
            
            addBilanRombergSubSection(catPart);
        }
        if ((mBilan.mStepMask & 2) != 0)
        {
            FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();
            
            mViewUnipodalGauche = new RombergView(mContext);
            mViewUnipodalGauche.setModePDF();
            ArrayList<Vector2D> arrayPoint = fileDataBaseMgr.getPointsBilan(mIDBilan, "UnipodalLeft_");
            if ( arrayPoint != null )
            {
                mViewUnipodalGauche.compute(arrayPoint);
            }
            mViewUnipodalDroite = new RombergView(mContext);
            mViewUnipodalDroite.setModePDF();
            arrayPoint = fileDataBaseMgr.getPointsBilan(mIDBilan, "UnipodalRight_");
            if ( arrayPoint != null )
            {
                mViewUnipodalDroite.compute(arrayPoint);
            }
            
            // Same shared-radius rule as the Romberg pair: left and right are both set to the
            // larger of their two radii.
            double lfRayon1 = mViewUnipodalGauche.getRayonCmFenetre();
            double lfRayon2 = mViewUnipodalDroite.getRayonCmFenetre();
            if ( lfRayon1 < lfRayon2 )
            {
                mViewUnipodalGauche.setRayonCmFenetre(lfRayon2);
                mViewUnipodalDroite.setRayonCmFenetre(lfRayon2);
            }
            else
            {
                mViewUnipodalGauche.setRayonCmFenetre(lfRayon1);
                mViewUnipodalDroite.setRayonCmFenetre(lfRayon1);
            }

            mImageUnipodalGauche = generateImageFromBitmap(generateBitmapFromView(mViewUnipodalGauche, 700, 512));
            mImageUnipodalDroite = generateImageFromBitmap(generateBitmapFromView(mViewUnipodalDroite, 700, 512));
            
            addBilanUnipodalSubSection(catPart);
        }
        if ((mBilan.mStepMask & 4) != 0)
        {
            FileDataBaseMgr fileDataBaseMgr = FileDataBaseMgr.getInstance();

            // The walk view is rendered only when points exist. Otherwise mImageMarche keeps its
            // previous value, null on first use, and the subsection is still added without the
            // image.
            ArrayList<Vector2D> arrayPoint = fileDataBaseMgr.getPointsBilan(mIDBilan, "Walk_");
            MarcheView marcheView = new MarcheView(mContext);
            if ( arrayPoint != null )
            {
                marcheView.setArray(arrayPoint);
                marcheView.setModePDF();
                
                mImageMarche = generateImageFromBitmap(generateBitmapFromView(marcheView, 1920, 512));
            }
            
            addBilanMarcheSubSection(catPart);
        }
        if ((mBilan.mStepMask & 8) != 0)
        {
            mViewLimiteStabilite = new LimiteStabiliteView(mContext);
            mViewLimiteStabilite.setModePDF();
            // The stability-limit data comes directly from the bilan record, not from the point
            // files.
            mViewLimiteStabilite.setArray(mBilan.mArrayStabilityLimit);
            mImageLimitesStabilite = generateImageFromBitmap(generateBitmapFromView(mViewLimiteStabilite, 700, 512));
            
            addBilanLimitesStabiliteSubSection(catPart);
        }
        if ((mBilan.mStepMask & 16) != 0)
        {
            RestrictionMobiliteViewEx view = new RestrictionMobiliteViewEx(mContext);
            view.setModePDF();
            view.setArray(mBilan.mArrayMobilityLimit);
            mImageRestrictionMobilite = generateImageFromBitmap(generateBitmapFromView(view, 700, 512));

            addBilanRestrictionMobiliteSubSection(catPart);
        }
        if ((mBilan.mStepMask & 32) != 0)
        {
            ForceView view = new ForceView(mContext);
            view.setModePDF();
            // The push values pass true and the pull values pass false. Each strength view is
            // rendered on its own 250 x 512 bitmap.
            view.setForceValue(mBilan.mPushLeftStrength, true);
            mImageForcePushLeft = generateImageFromBitmap(generateBitmapFromView(view, 250, 512));

            ForceView view1 = new ForceView(mContext);
            view1.setModePDF();
            view1.setForceValue(mBilan.mPushRightStrength, true);
            mImageForcePushRight = generateImageFromBitmap(generateBitmapFromView(view1, 250, 512));

            ForceView view2 = new ForceView(mContext);
            view2.setModePDF();
            view2.setForceValue(mBilan.mPullLeftStrength, false);
            mImageForcePullLeft = generateImageFromBitmap(generateBitmapFromView(view2, 250, 512));

            ForceView view3 = new ForceView(mContext);
            view3.setModePDF();
            view3.setForceValue(mBilan.mPullRightStrength, false);
            mImageForcePullRight = generateImageFromBitmap(generateBitmapFromView(view3, 250, 512));

            addTestForceSubSection(catPart);
        }
        if ((mBilan.mStepMask & 64) != 0)
        {
            CoordinationView view = new CoordinationView(mContext);
            view.setModePDF();
            view.setValue(mBilan.mCoordinationNiveau, mBilan.mCoordinationTemps);            
            // A short 700 x 128 bitmap for the coordination view, placed at 50 percent in its
            // subsection.
            mImageCoordination = generateImageFromBitmap(generateBitmapFromView(view, 700, 128));
            
            addBilanCoordinationSubSection(catPart);
        }

        try
        {
            // The chapter, with every subsection attached above, is added once, after all steps
            // have been processed.
            document.add(catPart);
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
        }

    }
    
    /**
     * Adds the Romberg subsection: an explanation, a two-column table with the eyes-open and
     * eyes-closed plots and their statistics, then the quotient, duration, weight and heart rate,
     * and a page break.
     */
    private void addBilanRombergSubSection(Chapter chapter)
    {
        Paragraph subPara = new Paragraph(Huber360Application.getContext().getString(R.string.bilan_titre_romberg), mSubCatFont);
        Section subCatPart = chapter.addSection(subPara);

        subCatPart.add(new Paragraph(" "));
        subCatPart.add(new Paragraph(Huber360Application.getContext().getString(R.string.bilan_explication_romberg), mTextItalicFont));
        subCatPart.add(new Paragraph(" "));


        PdfPTable table = new PdfPTable(2);

        PdfPCell cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.bilan_romberg_yeux_ouverts), mTextFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.bilan_romberg_yeux_fermes), mTextFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);
        
        // Marks the label row as a header, which iText repeats if the table splits across pages.
        table.setHeaderRows(1);

        table.addCell(mImageRombergYO);
        table.addCell(mImageRombergYF);       

        // Resource format strings receive the ellipse centre (x, y), path length, area and mean
        // speed, one per line in the cell.
        String strCell = String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_centre), mViewRombergYO.mEllipsoidCenter.mX, mViewRombergYO.mEllipsoidCenter.mY) + "\n";
        strCell += String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_longueur), mViewRombergYO.mlfLongueurVermicelle) + "\n";
        strCell += String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_aire), mViewRombergYO.mlfArea) + "\n";
        strCell += String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_vitesse), mViewRombergYO.mlfVitesseMoyenne) ;
        table.addCell(new Phrase(strCell, mTextFont));

        strCell = String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_centre), mViewRombergYF.mEllipsoidCenter.mX, mViewRombergYF.mEllipsoidCenter.mY) + "\n";
        strCell += String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_longueur), mViewRombergYF.mlfLongueurVermicelle) + "\n";
        strCell += String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_aire), mViewRombergYF.mlfArea) + "\n";
        strCell += String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_vitesse), mViewRombergYF.mlfVitesseMoyenne) ;
        table.addCell(new Phrase(strCell, mTextFont));
        subCatPart.add(table);
        
        // Romberg quotient: eyes closed area / eyes opened area
        double lfQ = 0.0;
        // For example, an eyes-closed area of 6.0 over an eyes-open area of 4.0 gives 1.5. An
        // eyes-open area of zero leaves the quotient at 0.0 instead of dividing by zero.
        if (mViewRombergYO.mlfArea > 0)
        {
            lfQ = mViewRombergYF.mlfArea / mViewRombergYO.mlfArea;
        }
        subCatPart.add(new Paragraph(String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_quotient_valeur), lfQ), mTextFont));

        // The duration is printed as a fixed 50 s, not read from the bilan.
        subCatPart.add(new Paragraph(Huber360Application.getContext().getString(R.string.bilan_romberg_temps_titre) + " 50s", mTextFont));
        // The %d conversion requires mBilan.mPoids to be an integral type.
        subCatPart.add(new Paragraph(String.format("%s %d kg", Huber360Application.getContext().getString(R.string.bilan_romberg_poids_titre), mBilan.mPoids), mTextFont));
        subCatPart.add(new Paragraph(Huber360Application.getContext().getString(R.string.bilan_romberg_fc_titre) + " " + String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_fc_valeur), mBilan.mHeartRate) , mTextFont));

        subCatPart.add(new Paragraph(" "));
        
        chapter.newPage();
    }

    
    /**
     * Adds the single-leg subsection: left and right plots with their centre, length, area and
     * held time in seconds.
     */
    private void addBilanUnipodalSubSection(Chapter chapter)
    {
        Paragraph subPara = new Paragraph(Huber360Application.getContext().getString(R.string.bilan_titre_unipodal), mSubCatFont);
        
        Section subCatPart = chapter.addSection(subPara);

        subCatPart.add(new Paragraph(" "));
        subCatPart.add(new Paragraph(Huber360Application.getContext().getString(R.string.bilan_explication_unipodal), mTextItalicFont));
        subCatPart.add(new Paragraph(" "));

        
        PdfPTable table = new PdfPTable(2);

        PdfPCell cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.bilan_unipodal_gauche), mTextFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.bilan_unipodal_droit), mTextFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);
        
        table.setHeaderRows(1);

        table.addCell(mImageUnipodalGauche);
        table.addCell(mImageUnipodalDroite);
        
        String strCell = String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_centre), mViewUnipodalGauche.mEllipsoidCenter.mX, mViewUnipodalGauche.mEllipsoidCenter.mY) + "\n";
        strCell += String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_longueur), mViewUnipodalGauche.mlfLongueurVermicelle) + "\n";
        strCell += String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_aire), mViewUnipodalGauche.mlfArea) + "\n";
        strCell += String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_temps_titre) + " %d s", mBilan.mTempsUnipodalGauche);
        table.addCell(new Phrase(strCell, mTextFont));

        strCell = String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_centre), mViewUnipodalDroite.mEllipsoidCenter.mX, mViewUnipodalDroite.mEllipsoidCenter.mY) + "\n";
        strCell += String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_longueur), mViewUnipodalDroite.mlfLongueurVermicelle) + "\n";
        strCell += String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_aire), mViewUnipodalDroite.mlfArea) + "\n";
        strCell += String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_temps_titre) + " %d s", mBilan.mTempsUnipodalDroite) ;
        table.addCell(new Phrase(strCell, mTextFont));

        subCatPart.add(table);

        subCatPart.add(new Paragraph(" "));

        // Skips the page break when the walk step (bit 4) is also present, so the walk subsection
        // follows directly.
        if ((mBilan.mStepMask & 4) == 0)
        {
            chapter.newPage();
        }
    }
    
    /**
     * Adds the walk subsection: the number of supports, a fixed 50 s duration and, when points
     * existed, the walk image at 25 percent. It always ends with a page break.
     */
    private void addBilanMarcheSubSection(Chapter chapter)
    {
        Paragraph subPara = new Paragraph(Huber360Application.getContext().getString(R.string.bilan_titre_marche), mSubCatFont);
        Section subCatPart = chapter.addSection(subPara);

        subCatPart.add(new Paragraph(" "));
        subCatPart.add(new Paragraph(Huber360Application.getContext().getString(R.string.bilan_explication_marche), mTextItalicFont));
        subCatPart.add(new Paragraph(" "));
        
        // The label is concatenated with " %d", so mMarcheNBAppuis must be integral.
        subCatPart.add(new Paragraph(String.format(Huber360Application.getContext().getString(R.string.bilan_marche_nombre_appuis) + " %d", mBilan.mMarcheNBAppuis) , mTextFont));
        subCatPart.add(new Paragraph( Huber360Application.getContext().getString(R.string.bilan_romberg_temps_titre) + " 50s" , mTextFont));
        subCatPart.add(new Paragraph(" "));
        
        // The walk image is missing when no walk points were recorded
        if (mImageMarche != null)
        {
            mImageMarche.scalePercent(25);
            subCatPart.add(mImageMarche);
        }
        subCatPart.add(new Paragraph(" "));
        
        chapter.newPage();
    }
    
    /**
     * Adds the stability-limits subsection with the area from mViewLimiteStabilite and its image
     * at 25 percent.
     */
    private void addBilanLimitesStabiliteSubSection(Chapter chapter)
    {
        Paragraph subPara = new Paragraph(Huber360Application.getContext().getString(R.string.bilan_titre_limites_stabilite), mSubCatFont);
       
        Section subCatPart = chapter.addSection(subPara);
        subCatPart.add(new Paragraph(" "));
        subCatPart.add(new Paragraph(Huber360Application.getContext().getString(R.string.bilan_explication_limites_stabilite), mTextItalicFont));
        subCatPart.add(new Paragraph(" "));

        subCatPart.add(new Paragraph(String.format(Huber360Application.getContext().getString(R.string.bilan_romberg_aire), mViewLimiteStabilite.mlfArea), mTextFont));
        
        addEmptyLine(subPara, 1);
        Paragraph paragraphe = new Paragraph();
        mImageLimitesStabilite.scalePercent(25);
        paragraphe.add(mImageLimitesStabilite);
        subCatPart.add(paragraphe);

        // Skips the page break when the mobility step (bit 16) follows, so both subsections can
        // share a page.
        if ((mBilan.mStepMask & 16) == 0)
        {
            chapter.newPage();
        }
    }
    
    /**
     * Adds the mobility-restriction subsection with its image at 25 percent, then always breaks
     * the page.
     */
    private void addBilanRestrictionMobiliteSubSection(Chapter chapter)
    {
        Paragraph subPara = new Paragraph(Huber360Application.getContext().getString(R.string.bilan_titre_restrictions_mobilite), mSubCatFont);
        Section subCatPart = chapter.addSection(subPara);
        subCatPart.add(new Paragraph(" "));
        subCatPart.add(new Paragraph(Huber360Application.getContext().getString(R.string.bilan_explication_restrictions_mobilite), mTextItalicFont));
        subCatPart.add(new Paragraph(" "));
        
        Paragraph paragraphe = new Paragraph();
        mImageRestrictionMobilite.scalePercent(25);
        paragraphe.add(mImageRestrictionMobilite);
        subCatPart.add(paragraphe);

        chapter.newPage();
    }
    
    /**
     * Adds the strength subsection: a three-column table of push and pull maxima for left and
     * right in daN, then a row of the four strength images.
     */
    private void addTestForceSubSection(Chapter chapter)
    {
        Paragraph subPara = new Paragraph(Huber360Application.getContext().getString(R.string.bilan_titre_force), mSubCatFont);
        Section subCatPart = chapter.addSection(subPara);
        subCatPart.add(new Paragraph(" "));
        subCatPart.add(new Paragraph(Huber360Application.getContext().getString(R.string.bilan_explication_force), mTextItalicFont));
        subCatPart.add(new Paragraph(" "));

        PdfPTable table = new PdfPTable(3);

        // Blank corner cell, so the two column labels line up over the value columns.
        PdfPCell cell = new PdfPCell(new Phrase(" "));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.bilan_force_max_gauche), mTextFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.bilan_force_max_droite), mTextFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);
        table.setHeaderRows(1);

        cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.bilan_force_pousser), mTextFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%d daN", mBilan.mPushLeftStrength), mTextFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%d daN", mBilan.mPushRightStrength), mTextFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(Huber360Application.getContext().getString(R.string.bilan_force_tirer), mTextFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%d daN", mBilan.mPullLeftStrength), mTextFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);
        cell = new PdfPCell(new Phrase(String.format("%d daN", mBilan.mPullRightStrength), mTextFont));
        cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(cell);

        subCatPart.add(table);
        subCatPart.add(new Paragraph(" "));

        // Five columns: push left, push right, a blank spacer, pull left, pull right. The true
        // flag in the PdfPCell constructor scales each image to fit its cell width.
        PdfPTable imgTable = new PdfPTable(5);
        PdfPCell imageCell = new PdfPCell(mImageForcePushLeft, true);
        imageCell.setBorder(Rectangle.NO_BORDER);
        imgTable.addCell(imageCell);
        imageCell = new PdfPCell(mImageForcePushRight, true);
        imageCell.setBorder(Rectangle.NO_BORDER);
        imgTable.addCell(imageCell);
        PdfPCell imgCell = new PdfPCell(new Phrase(" "));
        imgCell.setBorder(Rectangle.NO_BORDER);
        imgCell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        imgTable.addCell(imgCell);
        imageCell = new PdfPCell(mImageForcePullLeft, true);
        imageCell.setBorder(Rectangle.NO_BORDER);
        imgTable.addCell(imageCell);
        imageCell = new PdfPCell(mImageForcePullRight, true);
        imageCell.setBorder(Rectangle.NO_BORDER);
        imgTable.addCell(imageCell);
        
        subCatPart.add(imgTable);
        subCatPart.add(new Paragraph(" "));

        // Skips the page break when coordination (bit 64) follows.
        if ((mBilan.mStepMask & 64) == 0)
        {
            chapter.newPage();
        }
    }
    
    /**
     * Adds the coordination subsection: level and time as integers, then the coordination image at
     * half size, and always ends with a page break.
     */
    private void addBilanCoordinationSubSection(Chapter chapter)
    {
        Paragraph subPara = new Paragraph(Huber360Application.getContext().getString(R.string.bilan_titre_coordination), mSubCatFont);
        Section subCatPart = chapter.addSection(subPara);

        subCatPart.add(new Paragraph(" "));
        subCatPart.add(new Paragraph(Huber360Application.getContext().getString(R.string.bilan_explication_coordination), mTextItalicFont));
        subCatPart.add(new Paragraph(" "));
        
        subCatPart.add(new Paragraph(String.format(Huber360Application.getContext().getString(R.string.bilan_coordination_niveau) + " %d", mBilan.mCoordinationNiveau), mTextFont));
        subCatPart.add(new Paragraph(String.format(Huber360Application.getContext().getString(R.string.bilan_coordination_temps) + " %ds", mBilan.mCoordinationTemps), mTextFont));

        mImageCoordination.scalePercent(50);
        subCatPart.add(mImageCoordination);
        
        chapter.newPage();
    }

    /**
     * Adds one section per chart file. Each chart is fitted to the usable page width, capped at
     * MAX_HEIGHT_IMAGE_CHART, and padded to at least MIN_HEIGHT_IMAGE_CHART.
     */
    private void addChartSection(Document document)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes the chart at full resolution.
        options.inSampleSize = 1;

        Anchor anchor = new Anchor(Huber360Application.getContext().getString(R.string.patient_progression_courbes), mCatFont);
        anchor.setName(Huber360Application.getContext().getString(R.string.patient_progression_courbes));
        Chapter catPart = new Chapter(new Paragraph(anchor), mChapterIndex++);
        catPart.setTriggerNewPage(false);

        for (int i = 0; i < mFilesList.size(); i++)
        {
            File file = mFilesList.get(i);
            // Section titles come from file names. "custom_Squat.png" becomes "Squat", and any
            // other name is passed to StringHelper's set-name and exercise-name lookups, joined
            // with " - ". Every ".png" and "custom_" occurrence is removed, not only a prefix or
            // suffix.
            String strName = file.getName().replace(".png", "");
            if (strName.contains("custom_"))
            {
                strName = strName.replace("custom_", "");
            }
            else
            {
                strName = StringHelper.getEnsembleName(strName) + " - " + StringHelper.getExerciceName(strName);
            }
            Paragraph subPara = new Paragraph(strName, mSubCatFont);

            Section subCatPart = catPart.addSection(subPara);

            subCatPart.add(new Paragraph(" "));

            Bitmap bm = BitmapFactory.decodeFile(file.getPath(), options);
            Image image = generateImageFromBitmap(bm);
            // Fit the chart to the page width, then cap its height
            float scaler = ((document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin()) / image
                    .getWidth()) * 100;
            image.scalePercent(scaler);
            if (image.getScaledHeight() > MAX_HEIGHT_IMAGE_CHART)
            {
                scaler = (MAX_HEIGHT_IMAGE_CHART / image.getHeight()) * 100;
                image.scalePercent(scaler);
            }
            subCatPart.add(image);
            // A 1046 x 400 image scaled to 50 percent is 200 tall, so an empty paragraph with 92
            // units of spacing after it follows. Each chart block then takes at least 292 units.
            if (image.getScaledHeight() < MIN_HEIGHT_IMAGE_CHART)
            {
                Paragraph par = new Paragraph();
                par.setSpacingAfter(MIN_HEIGHT_IMAGE_CHART - image.getScaledHeight());
                subCatPart.add(par);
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

    /**
     * Builds a preface of fixed sample text plus the system user name and the current date, adds
     * the PNG of mBitmapRomberYO twice at 25 percent, and then starts a new page.
     */
    private void addTitlePage(Document document)
    {
        Font smallBold = new Font(Font.TIMES_ROMAN, 12, Font.BOLD);
        Paragraph preface = new Paragraph();
        // We add one empty line
        addEmptyLine(preface, 1);
        // Lets write a big header
        preface.add(new Paragraph("Title of the document", smallBold));

        addEmptyLine(preface, 1);
        // Will create: Report generated by: _name, _date
        preface.add(new Paragraph("Report generated by: " + System.getProperty("user.name") + ", " + new Date(), smallBold));
        addEmptyLine(preface, 3);
        preface.add(new Paragraph("This document describes something which is very important ", smallBold));
        addEmptyLine(preface, 8);

        preface.add(new Paragraph("This document is a preliminary version and not subject to your license agreement or "
                + "any other agreement with vogella.com ;-).", smallBold));

        try
        {
            // Image errors are printed and the preface is still added without the picture.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            mBitmapRomberYO.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] imageInByte = stream.toByteArray();
            Image image = Image.getInstance(imageInByte);
            image.scalePercent(25);
            preface.add(image);

            preface.add(image);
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

        try
        {
            document.add(preface);
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
        }
        // Start a new page
        document.newPage();
    }

    /**
     * Builds two sample chapters, both numbered 1, with sections of fixed text and a table from
     * createTable. DocumentExceptions propagate to the caller rather than being caught.
     */
    private void addContent(Document document) throws DocumentException
    {
        Font smallBold = new Font(Font.TIMES_ROMAN, 12, Font.BOLD);
        
        
        Anchor anchor = new Anchor("First Chapter", smallBold);
        anchor.setName("First Chapter");

        // Second parameter is the number of the chapter
        Chapter catPart = new Chapter(new Paragraph(anchor), 1);

        Paragraph subPara = new Paragraph("Subcategory 1", smallBold);
        Section subCatPart = catPart.addSection(subPara);
        subCatPart.add(new Paragraph("Hello"));

        subPara = new Paragraph("Subcategory 2", smallBold);
        subCatPart = catPart.addSection(subPara);
        subCatPart.add(new Paragraph("Paragraph 1"));
        subCatPart.add(new Paragraph("Paragraph 2"));
        subCatPart.add(new Paragraph("Paragraph 3"));

        // add a table
        createTable(subCatPart);

        // now add all this to the document
        document.add(catPart);

        // Next section
        anchor = new Anchor("Second Chapter", smallBold);
        anchor.setName("Second Chapter");

        catPart = new Chapter(new Paragraph(anchor), 1);

        subPara = new Paragraph("Subcategory", smallBold);
        subCatPart = catPart.addSection(subPara);
        subCatPart.add(new Paragraph("This is a very important message"));

        document.add(catPart);
    }

    /**
     * Three header cells make a repeated header row, then five text cells plus one image cell make
     * two full rows of three. Without the image cell, the last row would have two cells and would
     * not be rendered.
     */
    private void createTable(Section subCatPart) throws BadElementException
    {
        PdfPTable table = new PdfPTable(3);

        PdfPCell c1 = new PdfPCell(new Phrase("Table Header 1"));
        c1.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(c1);

        PdfPCell c11 = new PdfPCell(new Phrase("Table Header 2"));
        c11.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(c11);

        PdfPCell c12 = new PdfPCell(new Phrase("Table Header 3"));
        c12.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
        table.addCell(c12);
        table.setHeaderRows(1);

        table.addCell("1.0");
        table.addCell("1.1");
        table.addCell("1.2");
        table.addCell("2.1");
        table.addCell("2.2");

        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            mBitmapRomberYO.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] imageInByte = stream.toByteArray();
            Image image = Image.getInstance(imageInByte);
            image.scalePercent(25);
            PdfPCell cell = new PdfPCell(image);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);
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

        subCatPart.add(table);

    }

    /**
     * Appends the given number of single-space paragraphs. A zero or negative count adds nothing.
     */
    private void addEmptyLine(Paragraph paragraph, int number)
    {
        for (int i = 0; i < number; i++)
        {
            paragraph.add(new Paragraph(" "));
        }
    }
    

    /**
     * The plain width and height carry no MeasureSpec mode bits, so onMeasure receives them as
     * UNSPECIFIED with that size. The bitmap itself is always exactly width x height, and anything
     * drawn outside it is clipped.
     */
    private Bitmap generateBitmapFromView(View view, int width, int height)
    {
        view.measure(width, height);
        // Layout uses the measured size, so a view measuring smaller than the bitmap leaves the
        // remaining area transparent.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        view.draw(c);
        return b;
    }

    /**
     * Encodes the bitmap as PNG and wraps the bytes as an iText image. The quality argument has no
     * effect on PNG. It returns null when iText rejects the bytes.
     */
    private Image generateImageFromBitmap(Bitmap srcBmp)
    {
        Image image = null;
        
        try
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            srcBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] imageInByte = stream.toByteArray();
            image = Image.getInstance(imageInByte);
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

    /**
     * Decodes the patient's photo at half size in each dimension, so 800 x 600 becomes 400 x 300,
     * or returns the default person drawable when no file exists at the formatted path.
     */
    public Bitmap getContactBitmap(long ID)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        Bitmap bm;
        String strtrPhotoPath = FileDataBaseMgr.getInstance().formatPatientImagePath(ID);
        File file = new File(strtrPhotoPath);
        if (file.exists())
        {
            bm = BitmapFactory.decodeFile(strtrPhotoPath, options);
        }
        else
        {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.large_person);
        }
        return bm;
    }

    /**
     * Same as getContactBitmap, but a kine ID of zero always gives the default drawable, even if a
     * file exists at the path formatted for zero.
     */
    public Bitmap getKineBitmap(long ID)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;

        Bitmap bm;
        String strtrPhotoPath = FileDataBaseMgr.getInstance().formatKineImagePath(ID);
        File file = new File(strtrPhotoPath);
        if ((file.exists()) && (ID != 0))
        {
            bm = BitmapFactory.decodeFile(strtrPhotoPath, options);
        }
        else
        {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.kine_default);
        }
        return bm;
    }

    /**
     * Writes the bitmap as PNG into the external files directory under the given name. Errors are
     * only printed, and a failure during compress or flush skips the close call.
     */
    private void saveBmpToFile(Bitmap bmp, String FileName)
    {
        File file = new File(new File(FileDataBaseMgr.getInstance().getExternalFilesDir()), FileName);

        try
        {
            FileOutputStream fOut = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 85, fOut);
            fOut.flush();
            fOut.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }


}
