package com.gastudio.downloadloadding.library;

public final class R {
  public static final class attr {
    public static final int arrow_color=0x7f04002b;
    public static final int done_text_color=0x7f040089;
    public static final int loading_circle_back_color=0x7f040109;
    public static final int loading_line_color=0x7f04010a;
    public static final int progress_line_color=0x7f040152;
    public static final int progress_text_color=0x7f040153;
  }
  public static final class string {
    public static final int app_name=0x7f0f0024;
  }
  public static final class styleable {
    public static final int[] GADownloadingView={
      0x7f04002b, 0x7f040089, 0x7f040109, 0x7f04010a,
      0x7f040152, 0x7f040153
    };
    /**
      <p>This symbol is the offset where the {@link com.gastudio.downloadloadding.library.R.attr#arrow_color}
      attribute's value can be found in the {@link #GADownloadingView} array.
    */
    public static final int GADownloadingView_arrow_color=0;
    /**
      <p>This symbol is the offset where the {@link com.gastudio.downloadloadding.library.R.attr#done_text_color}
      attribute's value can be found in the {@link #GADownloadingView} array.
    */
    public static final int GADownloadingView_done_text_color=1;
    /**
      <p>This symbol is the offset where the {@link com.gastudio.downloadloadding.library.R.attr#loading_circle_back_color}
      attribute's value can be found in the {@link #GADownloadingView} array.
    */
    public static final int GADownloadingView_loading_circle_back_color=2;
    /**
      <p>This symbol is the offset where the {@link com.gastudio.downloadloadding.library.R.attr#loading_line_color}
      attribute's value can be found in the {@link #GADownloadingView} array.
    */
    public static final int GADownloadingView_loading_line_color=3;
    /**
      <p>This symbol is the offset where the {@link com.gastudio.downloadloadding.library.R.attr#progress_line_color}
      attribute's value can be found in the {@link #GADownloadingView} array.
    */
    public static final int GADownloadingView_progress_line_color=4;
    /**
      <p>This symbol is the offset where the {@link com.gastudio.downloadloadding.library.R.attr#progress_text_color}
      attribute's value can be found in the {@link #GADownloadingView} array.
    */
    public static final int GADownloadingView_progress_text_color=5;
  };
}
