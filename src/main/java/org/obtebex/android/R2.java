/*
 * Runtime lookup table of resource ids, laid out like Android's generated R class with one nested
 * class per resource type. Each constant comes from ResourceUtility.getId with the resource name
 * and its class's DEF_TYPE. The values are therefore filled in when that nested class is first
 * initialized rather than at compile time. Because they are not constant expressions, these ids
 * cannot be used as switch case labels, unlike the fields of a generated R class.
 */
package org.obtebex.android;

import org.obtebex.android.util.ResourceUtility;

public class R2 {
	public static class layout{
		/**
		 * Holds only the type name; no layout ids are defined here.
		 */
		protected static final String	DEF_TYPE = "layout";
		
	}
     /**
      * All static fields of a class are initialized together, so touching any one icon here runs
      * the lookups for all twelve.
      */
     public static class drawable{
         protected static final String	DEF_TYPE = "drawable";
         public static final int mspowerpoint = ResourceUtility.getId("mspowerpoint", DEF_TYPE);
         public static final int msexcel= ResourceUtility.getId("msexcel", DEF_TYPE);
         public static final int msword= ResourceUtility.getId("msword", DEF_TYPE);
         public static final int pdf= ResourceUtility.getId("pdf", DEF_TYPE);
         public static final int audio_file= ResourceUtility.getId("audio_file", DEF_TYPE);
         public static final int folder_file= ResourceUtility.getId("folder_file", DEF_TYPE);
         public static final int root_file= ResourceUtility.getId("root_file", DEF_TYPE);
         public static final int image_file= ResourceUtility.getId("image_file", DEF_TYPE);
         public static final int packed_file= ResourceUtility.getId("packed_file", DEF_TYPE);
         public static final int text_file= ResourceUtility.getId("text_file", DEF_TYPE);
         public static final int webtext_file= ResourceUtility.getId("webtext_file", DEF_TYPE);
         public static final int video_file= ResourceUtility.getId("video_file", DEF_TYPE);
		
	}
	/**
	 * These are color resource ids, not color values; a caller still has to resolve an id to an
	 * ARGB int through Resources.
	 */
	public static class color {
		protected static final String	DEF_TYPE = "color";
		public static final int rich_content_selection_color = ResourceUtility.getId("rich_content_selection_color", DEF_TYPE);
		public static final int rich_content_link_color = ResourceUtility.getId("rich_content_link_color", DEF_TYPE);
		public static final int dragndrop_background= ResourceUtility.getId("dragndrop_background", DEF_TYPE);
		
	}
	public static class string {
		protected static final String	DEF_TYPE = "string";
		/**
		 * Id of a string resource; the text itself is read from resources by the caller.
		 */
		public static final int logging = ResourceUtility.getId("logging", DEF_TYPE);
		
	}
	public static class id {
		protected static final String	DEF_TYPE = "id";
		public static final int dragger = ResourceUtility.getId("dragger", DEF_TYPE);
		
	}
	/**
	 * Ids of array resources whose names start with fileEnding; the arrays' contents live in the
	 * resource files, not in this class.
	 */
	public static final class array {
		protected static final String	DEF_TYPE = "array";
		public static final int fileEndingAudio = ResourceUtility.getId("fileEndingAudio", DEF_TYPE);
		public static final int fileEndingImage = ResourceUtility.getId("fileEndingImage", DEF_TYPE);
		public static final int fileEndingPackage = ResourceUtility.getId("fileEndingPackage", DEF_TYPE);
		public static final int fileEndingWebText = ResourceUtility.getId("fileEndingWebText", DEF_TYPE);
		public static final int fileEndingVideo = ResourceUtility.getId("fileEndingVideo", DEF_TYPE);
		public static final int fileEndingDoc = ResourceUtility.getId("fileEndingDoc", DEF_TYPE);
		public static final int fileEndingPdf = ResourceUtility.getId("fileEndingPdf", DEF_TYPE);
		public static final int fileEndingXls = ResourceUtility.getId("fileEndingXls", DEF_TYPE);
		public static final int fileEndingPP = ResourceUtility.getId("fileEndingPP", DEF_TYPE);
		
	}
	/**
	 * Dimension ids; converting them to pixel sizes is left to the caller.
	 */
	public static class dimen{
		protected static final String	DEF_TYPE = "dimen";
		public static final int normal_height = ResourceUtility.getId("normal_height", DEF_TYPE);
		public static final int expanded_height = ResourceUtility.getId("expanded_height", DEF_TYPE);
	}
}
