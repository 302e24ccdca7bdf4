/*
 * Feeds a RecyclerView with one row per group. Each row reads the name, member text and photo key
 * at the same position from three parallel lists, and its picture is loaded through Picasso from
 * the image endpoint on the load-balance host. Row taps go through the inner ItemClickListener
 * along with the adapter position. On a separate path, linkPreview crawls a channel page, picks
 * its first image and hands the link and image address to ImageTask. ImageTask downloads the
 * image, shrinks it to 100x100, saves it as a JPEG in the app cache and then rebinds every row.
 * moveFile copies a file to a new path and then removes the source.
 */
package org.telegram.zapzap.zapgrupos.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.leocardz.link.preview.library.LinkPreviewCallback;
import com.leocardz.link.preview.library.SourceContent;
import com.leocardz.link.preview.library.TextCrawler;
import com.pelbenix.zapzap.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.zapzap.Variaveis;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder>{

    /**
     * These lists start empty so the fields are never null. The constructor replaces them with the
     * caller's own list objects by reference, so later changes to those lists show up after a
     * notify call.
     */
    private List<String> nomes = Collections.emptyList();
    private List<String> membros = Collections.emptyList();
    private List<String> fotos = Collections.emptyList();
    private List<String> ids = Collections.emptyList();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;

    // data is passed into the constructor
    public MyRecyclerViewAdapter(Context context, List<String> dados, List<String> membros, List<String> fotos, List<String> ids) {
        this.mInflater = LayoutInflater.from(context);
        // onBindViewHolder reads nomes, membros and fotos at the same index, but getItemCount uses
        // only nomes. So membros and fotos must be at least as long as nomes, or binding throws
        // IndexOutOfBoundsException.
        this.nomes = dados;
        this.membros = membros;
        this.fotos = fotos;
        this.ids = ids;
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String nome = nomes.get(position);
        String membro = membros.get(position);
        holder.viewNome.setText(nome);
        holder.viewMembro.setText(membro);

        try {
            // The photo key is appended to the channel link prefix and sent as the u query
            // parameter. resize together with onlyScaleDown caps the image at 150x150 without
            // enlarging smaller ones. Picasso loads asynchronously, so this catch only sees errors
            // raised while the request is built.
            Picasso.with(context).load("http://" + Variaveis.NEW_LOAD_BALANCE_ZAPZAP + "/image.php?u=https://t.me/"+fotos.get(position)).resize(150, 150).onlyScaleDown().into(holder.viewFoto);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return nomes.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView viewNome;
        public TextView viewMembro;
        public ImageView viewFoto;

        public ViewHolder(View itemView) {
            super(itemView);
            viewNome = (TextView) itemView.findViewById(R.id.nome);
            viewMembro = (TextView) itemView.findViewById(R.id.membros);
            viewFoto = (ImageView) itemView.findViewById(R.id.foto);
            // The whole row is the click target, so a tap anywhere in it reaches onClick.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be NO_POSITION (-1) while the row is being removed or right
            // after the data changed. That value is passed on unchanged, so a listener calling
            // getItem must check it first.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        // Takes a row position and returns that row's name; a position outside nomes throws.
        return nomes.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for item click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Expects a channel username as link. The crawl runs asynchronously and its results arrive in
     * the callback, so this method returns before any image is saved.
     */
    public void linkPreview(String link){
        TextCrawler textCrawler = new TextCrawler();
        textCrawler.makePreview(new LinkPreviewCallback() {
                                    @Override
                                    public void onPre() {
                                        FileLog.e("CACHE","Baixar: https://t.me/"+link);
                                    }

                                    @Override
                                    public void onPos(SourceContent sourceContent, boolean b) {
                                        String baixado = "";
                                        // When the page has no images, nothing is downloaded or
                                        // saved for this link.
                                        if(sourceContent.getImages().size()>0){
                                            FileLog.e("CACHE","Baixando... "+sourceContent.getImages().get(0));
                                            // The generic platform logo counts as no picture and
                                            // is replaced by the service's own noimage file, so
                                            // every channel without its own photo gets the same
                                            // placeholder.
                                            if(sourceContent.getImages().get(0).equals("https://telegram.org/img/t_logo.png")){
                                                baixado="http://"+Variaveis.SERVICE_ZAPZAP+"/images/noimage.png";
                                            } else {
                                                baixado=sourceContent.getImages().get(0);
                                            }
                                            // ImageTask expects the link first, which becomes the
                                            // cache file name, and the image address second.
                                            String[] mStrings = {link, baixado};
                                            new ImageTask().execute(mStrings);
                                        }
                                    }
                                }, "https://t.me/"+link);
    }

    /**
     * Copies in 1 KB chunks and deletes the source only after the copy has been flushed and
     * closed. Any exception ends the method without being rethrown, and the source stays in place
     * if the failure came before the delete.
     */
    private void moveFile(String inputPath, String outputPath) {

        InputStream in = null;
        OutputStream out = null;

        try {

            //create output directory if it doesn't exist
            File dir = new File (outputPath).getParentFile();
            // getParentFile is null for a bare file name, and in that case no directory is
            // created.
            if (dir != null && !dir.exists())
            {
                dir.mkdirs();
            }

            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            // write the output file
            out.flush();
            out.close();

            // delete the original file
            new File(inputPath).delete();


        }

        catch (Exception e) {
        }

    }

    /**
     * Takes the link and the image address. doInBackground runs off the main thread and returns a
     * log string, or null when any step fails.
     */
    class ImageTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String url = null;

            try {
                FileLog.e("CACHE", "############## Baixando: " + strings[0]);
                URL url_f = new URL(strings[1]);
                HttpURLConnection connection = (HttpURLConnection) url_f.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream yields null for data it cannot decode. getResizedBitmap then throws
                // on that null, and the catch turns it into a null result with no file written.
                Bitmap myBitmap = BitmapFactory.decodeStream(input);
                Bitmap nBitmap = getResizedBitmap(myBitmap, 100, 100);
                // The file is named after the link plus .jpg, so a second download for the same
                // link overwrites the first.
                File path = new File(AndroidUtilities.getCacheDir(), strings[0] + ".jpg");
                FileOutputStream out = new FileOutputStream(path);
                nBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
                url = strings[0] + " ----> " + strings[1];
            } catch (Exception e) {
                e.printStackTrace();
            }

            return url;
        }

        @Override
        protected void onPostExecute(String url) {
            // Runs on the main thread, which is why notifyDataSetChanged can be called here. It
            // runs even when the download failed and url is null.
            FileLog.e("CACHE", "----------------> Salvou: "+url);
            notifyDataSetChanged();
        }
    }

    /**
     * Note the parameter order: height comes before width. Each axis is scaled on its own, so the
     * aspect ratio is not kept. For example, a 400x200 bitmap gives scaleWidth 100/400 = 0.25 and
     * scaleHeight 100/200 = 0.5, and both end at 100. With the filter flag set to false, no
     * smoothing is applied.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        Bitmap bmp = null;
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        bmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return bmp;
    }

}
