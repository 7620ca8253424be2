/*
 * Builds an animated GIF from a list of image files shown in a three-column grid. Files come from
 * the multi-select image picker or, at start, from frames extracted in the background from a GIF
 * whose path is saved in shared preferences; items can be dragged to reorder them and swiped away
 * with an undo action. Merging loads every item as a bitmap on a pool thread, encodes the bitmaps
 * with a frame delay taken from the frame-rate slider, and shows a preview. Each background job is
 * stored in tasks, which merge_cancel and onDestroy cancel together, and the merge job checks its
 * own entry so it can stop early.
 */
package com.norvinia.photo.tian;

import tools.android.support.common.helper.ImageHelper;

import app.concurrent.BackgroundExecutors;
import app.concurrent.TextConstants;
import app.editor.BasePermissionActivity;
import app.collage.common.adapter.ImageAdapter;
import app.collage.common.dialog.GifPreviewDialog;
import app.ui.listener.SeekBarListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.esafirm.imagepicker.features.ImagePicker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.esafirm.imagepicker.model.Image;
import com.norvinia.collageeditor.photo.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

public class HongActivity extends BasePermissionActivity
{
    /**
     * Frame-rate slider; its progress is read both for the label and, on the merge thread, for the
     * frame delay.
     */
    public SeekBar mSeekbar;
    public TextView mSeekbarTv;
    /**
     * Background tasks. The key is the package name for frame extraction, or the output file path
     * for a merge. All of them are cancelled together on destroy or merge_cancel. Concurrent,
     * because a merge task reads it while the UI thread adds to it.
     */
    public Map<String/*key*/, Future/*task*/> tasks = new ConcurrentHashMap<>();
    public RecyclerView recyclerView;
    public ImageAdapter adapter;
    /**
     * Frame files extracted from gifPath; set only by the start-up extraction and deleted in
     * onDestroy.
     */
    public List<File> pathList;
    /**
     * Source GIF path read from shared preferences in onCreate; the file is deleted in onDestroy.
     */
    public String gifPath;
    public TextView loadingText;
    /**
     * Dragging in any direction reorders items; a horizontal swipe removes one.
     */
    public ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
    {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder fromViewHolder, @NonNull RecyclerView.ViewHolder toViewHolder)
        {
            int fromPosition = fromViewHolder.getAdapterPosition();
            int toPosition = toViewHolder.getAdapterPosition();
            // Swaps the two list entries and reports the move to the adapter here.
            Collections.swap(adapter.items, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            return false;
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction)
        {
            // The position and file are captured so the undo action can put the same file back at
            // the same place.
            int pos = viewHolder.getAdapterPosition();
            final File img = (File) adapter.getItem(pos);
            adapter.items.remove(pos);
            adapter.notifyItemRemoved(pos);
            // Shows the empty prompt when the last item is swiped away.
            updateVisibility();
            Snackbar snackbar = Snackbar.make(recyclerView, R.string.tt36, Snackbar.LENGTH_LONG);
            snackbar.setAction(R.string.tt8, new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    adapter.items.add(pos, img);
                    adapter.notifyItemInserted(pos);
                    updateVisibility();
                }
            });
            snackbar.show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (ImagePicker.isPickerResult(requestCode, resultCode, data))
        {
            // Reads the picked images from the result's selectedImages extra; a missing intent or
            // an empty list adds nothing.
            final List<Image> images = data == null ? null : data.<Image>getParcelableArrayListExtra("selectedImages");
            if (images != null && !images.isEmpty())
            {
                // The old count is the start of the inserted range. With 3 items and 2 picked,
                // positions 3 and 4 are reported.
                final int itemCount = adapter.getItemCount();

                for (Image image : images)
                {
                    adapter.items.add(new File(image.getPath()));
                }

                adapter.notifyItemRangeInserted(itemCount, images.size());
                updateVisibility();
            }
        }

        // The superclass sees every result, after the list has been updated.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels outstanding tasks, then deletes the extracted frame files and the source GIF at
        // gifPath.
        cancelFutures(tasks.values());
        try
        {
            // Only frames from the start-up extraction are listed here, so files added from the
            // picker are not deleted.
            if (pathList != null && !pathList.isEmpty())
            {
                for (File path : pathList)
                {
                    if (path != null)
                    {
                        path.delete();
                    }
                }
            }
        } catch (Exception e)
        {
        }
        try
        {
            if (!TextUtils.isEmpty(gifPath))
            {
                new File(gifPath).delete();
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Shows the list when it has items and the add-images prompt when it is empty.
     */
    public final void updateVisibility()
    {
        try
        {
            recyclerView.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            findViewById(R.id.click_add_images).setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e)
        {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hong_activity);

        findViewById(R.id.return_back).setOnClickListener(this);
        findViewById(R.id.add_image).setOnClickListener(this);
        findViewById(R.id.click_add_images).setOnClickListener(this);
        findViewById(R.id.merge_gif_ctrl).setOnClickListener(this);
        findViewById(R.id.merge_cancel).setOnClickListener(this);
        // merge_ing_root has no case in onClick, but giving it a listener makes the overlay
        // clickable, so it takes taps meant for the views under it.
        findViewById(R.id.merge_ing_root).setOnClickListener(this);

        mSeekbar = findViewById(R.id.frame_rate_seekbar);
        mSeekbarTv = findViewById(R.id.frame_rate_value);
        recyclerView = findViewById(R.id.recyclerView);
        loadingText = findViewById(R.id.tip_title);

        // A saved GIF path starts frame extraction at once, behind the progress overlay.
        gifPath = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(TextConstants.KEY_GIF_PATH, null);
        if (!TextUtils.isEmpty(gifPath))
        {
            findViewById(R.id.merge_ing_root).setVisibility(View.VISIBLE);
            loadingText.setText(R.string.tt35);
            Future future = BackgroundExecutors.pool.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Runs on a pool thread; the frame files are then added to the list by a
                        // task posted through handler.
                        pathList = ImageHelper.extractFrames(context, gifPath);
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                final int itemCount = adapter.getItemCount();
                                adapter.addItems(pathList);
                                adapter.notifyItemRangeInserted(itemCount, pathList.size());
                                updateVisibility();
                            }
                        });
                    } catch (Exception e)
                    {
                    }
                    // Posted whether extraction worked or threw, and after the insertion task, so
                    // the overlay is hidden either way; going through merge_cancel also cancels
                    // every stored task.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onClick(findViewById(R.id.merge_cancel));
                        }
                    });
                }
            });
            // Keyed by the package name, so it is cancelled together with the other tasks.
            tasks.put(getPackageName(), future);
        }

        //帧率
        mSeekbar.setOnSeekBarChangeListener(new SeekBarListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Progress maps to (progress + 1) * 2 frames per second, so progress 11 means 24.
                mSeekbarTv.setText(getString(R.string.tt27, (progress + 1) * 2));
            }
        });
        // Set after the listener so the label is filled in; 11 gives 24 frames per second.
        mSeekbar.setProgress(11);

        recyclerView.setAdapter(adapter = new ImageAdapter(context));
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        // Connects the drag and swipe callbacks to the list.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch (id)
        {
            case R.id.return_back:
                onBackPressed();
                return;
            case R.id.add_image:
            case R.id.click_add_images:
            {
                // Opens the picker for several images; the results arrive in onActivityResult.
                ImagePicker picker = ImagePicker.create(this);
                picker.multiple();
                picker.theme(R.style.AppTheme);
                picker.start();
                break;
            }
            case R.id.merge_gif_ctrl:
            {
                // Fewer than two frames cannot make an animation, so a snackbar offers to add
                // images by routing through the add_image case.
                if (adapter.getItemCount() < 2)
                {
                    Snackbar snackbar = Snackbar.make(recyclerView, R.string.tt30, Snackbar.LENGTH_LONG);
                    snackbar.setAction(R.string.tt31, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            HongActivity.this.onClick(findViewById(R.id.add_image));
                        }
                    });
                    snackbar.show();
                    return;
                }

                loadingText.setText(R.string.tt32);
                findViewById(R.id.merge_ing_root).setVisibility(View.VISIBLE);
                // The output path also serves as this task's key in tasks.
                final File destFile = ImageHelper.createOutputFile(context, TextConstants.GIF_OUTPUT);
                Future future = BackgroundExecutors.pool.submit(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            List<Bitmap> bitmapList = new ArrayList<Bitmap>();
                            final int count = adapter.getItemCount();
                            for (int i = 0; i < count; i++)
                            {
                                // Checked before each frame so a cancel stops the loop. The entry
                                // can still be null at first, because it is put only after submit
                                // returns.
                                Future future = tasks.get(destFile.getAbsolutePath());
                                if (future != null && future.isCancelled())
                                {
                                    return;
                                }
                                RequestBuilder<Bitmap> builder = Glide.with(context).asBitmap();
                                builder = builder.load((File) adapter.getItem(i));
                                // Blocks this pool thread until Glide delivers the bitmap, sized
                                // within half the screen width and height.
                                Bitmap bitmap = builder.submit(displayMetrics.widthPixels / 2, displayMetrics.heightPixels / 2).get();
                                bitmapList.add(bitmap);
                            }
                            // Frames per second is (progress + 1) * 2, and the delay is 1000 / fps
                            // milliseconds, truncated. Progress 11 gives 24 fps and 41 ms;
                            // progress 0 gives 2 fps and 500 ms.
                            int delay = (int) (1000.0f / ((mSeekbar.getProgress() + 1) * 2));
                            ImageHelper.encodeGif(destFile, delay, bitmapList);
                        } catch (Exception e)
                        {
                            // A partial GIF is removed, so it is neither previewed nor kept.
                            destFile.delete();
                        }
                        // Skips posting when the activity is already marked destroyed.
                        if (destroyed) return;
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                findViewById(R.id.merge_ing_root).setVisibility(View.GONE);
                                // A missing file means encoding failed and the file was deleted,
                                // so only the overlay is hidden.
                                if (destFile.exists())
                                {
                                    Future future = tasks.get(destFile.getAbsolutePath());
                                    // A cancelled merge hides the overlay but neither registers
                                    // nor previews the file.
                                    if (future != null && future.isCancelled())
                                    {
                                        return;
                                    }
                                    // Adds the GIF to the gallery, then opens the preview.
                                    ImageHelper.notifyGallery(context, destFile.getAbsolutePath());
                                    new GifPreviewDialog(context, destFile).show();
                                }
                            }
                        });
                    }
                });
                tasks.put(destFile.getAbsolutePath(), future);

                break;
            }
            case R.id.merge_cancel:
            {
                // Cancels every stored task, both extraction and merges, and hides the overlay;
                // the entries remain in tasks.
                cancelFutures(tasks.values());
                findViewById(R.id.merge_ing_root).setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }
}
