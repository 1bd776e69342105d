package org.newdawn.render.models.obj;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.lwjgl.opengl.GL11;
import org.newdawn.util.ResourceLoader;

/**
 * Stand-in for the engine's OBJ loader (the engine is not available): reads the v, vt, vn and f
 * lines of a Wavefront OBJ file into a display list.
 */
public class ObjLoader {
	/**
	 * Load a model
	 * 
	 * @param ref The classpath reference of the OBJ file
	 * @return The model
	 * @throws IOException Indicates the file could not be read
	 */
	public static ObjModel loadObj(String ref) throws IOException {
		ArrayList verts = new ArrayList();
		ArrayList texs = new ArrayList();
		ArrayList norms = new ArrayList();
		ArrayList faces = new ArrayList();

		BufferedReader reader = new BufferedReader(new InputStreamReader(ResourceLoader.getResourceAsStream(ref)));
		String line;
		while ((line = reader.readLine()) != null) {
			StringTokenizer tokens = new StringTokenizer(line);
			if (!tokens.hasMoreTokens()) {
				continue;
			}
			String type = tokens.nextToken();
			if (type.equals("v") || type.equals("vt") || type.equals("vn")) {
				float[] values = new float[3];
				for (int i=0;(i<3) && tokens.hasMoreTokens();i++) {
					values[i] = Float.parseFloat(tokens.nextToken());
				}
				(type.equals("v") ? verts : type.equals("vt") ? texs : norms).add(values);
			} else if (type.equals("f")) {
				ArrayList face = new ArrayList();
				while (tokens.hasMoreTokens()) {
					// v, v/vt, v//vn or v/vt/vn, counted from 1
					String[] parts = tokens.nextToken().split("/");
					int[] index = new int[3];
					for (int i=0;i<3;i++) {
						index[i] = (i < parts.length) && (parts[i].length() > 0) ? Integer.parseInt(parts[i]) - 1 : -1;
					}
					face.add(index);
				}
				faces.add(face);
			}
		}
		reader.close();

		int list = GL11.glGenLists(1);
		GL11.glNewList(list, GL11.GL_COMPILE);
		GL11.glBegin(GL11.GL_TRIANGLES);
		for (int f=0;f<faces.size();f++) {
			ArrayList face = (ArrayList) faces.get(f);
			// quads and larger faces are drawn as a fan of triangles
			for (int t=1;t<face.size()-1;t++) {
				vertex((int[]) face.get(0), verts, texs, norms);
				vertex((int[]) face.get(t), verts, texs, norms);
				vertex((int[]) face.get(t+1), verts, texs, norms);
			}
		}
		GL11.glEnd();
		GL11.glEndList();

		return new ObjModel(list);
	}

	/**
	 * Send one corner of a face to GL
	 * 
	 * @param index The vertex, texture and normal indices of the corner
	 * @param verts The vertices
	 * @param texs The texture coordinates
	 * @param norms The normals
	 */
	private static void vertex(int[] index, ArrayList verts, ArrayList texs, ArrayList norms) {
		if (index[2] >= 0) {
			float[] n = (float[]) norms.get(index[2]);
			GL11.glNormal3f(n[0], n[1], n[2]);
		}
		if (index[1] >= 0) {
			float[] t = (float[]) texs.get(index[1]);
			GL11.glTexCoord2f(t[0], t[1]);
		}
		float[] v = (float[]) verts.get(index[0]);
		GL11.glVertex3f(v[0], v[1], v[2]);
	}
}
