/**
 * Moves a paddle 5 pixels per update while its movement flags are set, clamping it between -1 and
 * an edge 18 pixels inside the game's field width. While the game's ballAttached is false, it also
 * places the ball 17 pixels right of and 6 pixels above the paddle.
 */
public final class Paddle
{
	private GameCanvas game;
	public int x, y;
	public int width = 52;
	public int height = 8;
	public boolean movingRight, movingLeft;
	
	public Paddle(GameCanvas game) 
	{
		this.game = game;
	}
	
	public final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
		this.width = 40;
		this.height = 8;
	}

	public final void update()
	{
		if (this.movingRight)
		{
			x += 5;
			if (this.x + this.width / 2 >= game.fieldWidth - 18) {
				this.x = this.game.fieldWidth - (this.width / 2 + 1) - 18;
			}
		}
		if (this.movingLeft)
		{
			x -= 5;
			if (this.x < -1) {
				this.x = -1;
			}
		}
		if (!this.game.ballAttached)
		{
			this.game.ballX = this.x + 17;
			this.game.ballY = this.y - 6;
		}
	}
}
