package org.newdawn.render.models.obj;

import org.lwjgl.opengl.GL11;

/**
 * Stand-in for the engine's OBJ model (the engine is not available): a mesh compiled into a
 * GL display list.
 */
public class ObjModel {
	/** The display list holding the mesh */
	private int list;

	/**
	 * Create a model from a compiled display list
	 * 
	 * @param list The display list holding the mesh
	 */
	ObjModel(int list) {
		this.list = list;
	}

	/**
	 * Draw the model
	 */
	public void render() {
		GL11.glCallList(list);
	}
}
