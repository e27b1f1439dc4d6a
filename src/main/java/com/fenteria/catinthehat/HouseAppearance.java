/*
 * Shrinks an entity's rendered model while its phase is 4 or 5 by scaling the root bone taken from
 * the renderer's animation processor.
 */
package com.fenteria.catinthehat;

public final class HouseAppearance {
	private static boolean warned;

	private HouseAppearance() {
	}

	public static void adjust(Object entity, Object renderer) {
		if (entity == null || renderer == null) {
			return;
		}
		try {
			int phase = ((Number) entity.getClass().getMethod("phase").invoke(entity)).intValue();
			Object processor = renderer.getClass().getMethod("getAnimationProcessor").invoke(renderer);
			Object root = processor.getClass().getMethod("getBone", String.class).invoke(processor, "root");
			if (root == null) {
				return;
			}
			// Phases 4 and 5 give 0.78 on X and Z and 0.62 on Y. Any other phase writes 1, which
			// undoes an earlier shrink. A failure is printed once, without a stack trace.
			float horizontal = phase == 4 || phase == 5 ? 0.78F : 1F;
			float vertical = phase == 4 || phase == 5 ? 0.62F : 1F;
			Class<?> boneClass = root.getClass();
			boneClass.getMethod("setScaleX", float.class).invoke(root, horizontal);
			boneClass.getMethod("setScaleY", float.class).invoke(root, vertical);
			boneClass.getMethod("setScaleZ", float.class).invoke(root, horizontal);
		} catch (ReflectiveOperationException | RuntimeException exception) {
			if (!warned) {
				warned = true;
				System.err.println("[After Hours] House render scaling could not apply: " + exception);
			}
		}
	}
}
