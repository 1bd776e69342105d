package org.newdawn.tilt;

import java.io.IOException;
import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.newdawn.render.particles.Affect;
import org.newdawn.render.particles.Emitter;
import org.newdawn.render.particles.ParticleEngine;
import org.newdawn.render.texture.Texture;
import org.newdawn.render.texture.TextureLoader;
import org.newdawn.tilt.effect.ParticleEffect;
import org.newdawn.tilt.effect.ParticleProvider;

/**
 * A global emitter that keeps track of any particle based
 * items that need to spit stuff around
 *
 */
public class GlobalEmitter implements Emitter, Affect, ParticleProvider {
	/** The effects associated with a particle */
	private ParticleEffect[] effects = new ParticleEffect[2000];
	/** The engine responsible for rendering these particles */
	private ParticleEngine engine;
	/** The list of added effects */
	private ArrayList added = new ArrayList();
	/** The texture used by this particle system */
	private Texture texture;
	
	/***
	 * Create a new emitter
	 * 
	 * @throws IOException Inidicates a failure to load resources
	 */
	public GlobalEmitter() throws IOException {
		texture = TextureLoader.get().getTextureLinear("res/particle1.tga");
		
		// The texture has to be loaded before this call, because reset passes it to the new
		// ParticleEngine.
		reset();
	}
	
	/**
	 * Reset the emitter
	 */
	public void reset() {
		// Slots are indexed by the particle index the engine hands out, and the array is larger
		// than the 1000 particles the engine is created with.
		effects = new ParticleEffect[2000];
		added = new ArrayList();
		// This emitter is passed in as the provider, so the engine calls back into updateParticle
		// for every particle.
		engine = new ParticleEngine(1000,texture,this,true,false,1);
	}
	
	/**
	 * Update this emitter
	 * 
	 * @param delta The amount ot update by
	 */
	public void update(int delta) {
		engine.update(delta);
	}
	
	/**
	 * Render thie emitter
	 * 
	 * @param delta The amount of change since the last render
	 */
	public void render(int delta) {
		// Lighting is switched back on afterwards whatever its state was before this call.
		GL11.glColor4f(1,1,1,1);
		GL11.glDisable(GL11.GL_LIGHTING);
		engine.render(delta,false);
		GL11.glEnable(GL11.GL_LIGHTING);
	}
	
	/**
	 * @see ParticleProvider#init(ParticleEngine)
	 */
	public void init(ParticleEngine engine) {
		this.engine = engine;
		
		engine.addAffect(this);
	}
	
	/**
	 * Add an effect to this global emitter
	 * 
	 * @param effect The effect to hook in
	 */
	public void addEffect(ParticleEffect effect) {
		added.add(effect);
	}
	
	/**
	 * Update all the effects currently registered
	 * 
	 * @param delta The delta to update by
	 * @param engine The engine we're currently updating
	 */
	public void update(int delta, ParticleEngine engine) {
		for (int i=0;i<added.size();i++) {
			ParticleEffect effect = (ParticleEffect) added.get(i);
			if (effect.finished()) {
				// Stepping i back keeps the effect that shifts into slot i from being skipped.
				added.remove(effect);
				i--;
			} else {
				effect.update(this, engine, delta);
			}
		}
	}

	/**
	 * @see ParticleProvider#updateParticle(int, int, ParticleEngine, int)
	 */
	public void updateParticle(int i, int delta, ParticleEngine engine, int life) {
		// A slot keeps its last effect until getParticle hands that index to another effect.
		if (effects[i] != null) {
			effects[i].updateParticle(i,delta,engine,life);
		}
	}

	/**
	 * @see ParticleProvider#getParticle(ParticleEffect, int)
	 */
	public int getParticle(ParticleEffect effect, int life) {
		int index = engine.getParticle(life);
		
		// -1 means the engine had no free particle; nothing is recorded and the caller receives
		// -1.
		if (index != -1) {
			effects[index] = effect;
		}
		return index;
	}
}
