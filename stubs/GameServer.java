/*
 * Stand-in for the game server, which is not part of this project: a plain local server for
 * trying the client and for its tests. It answers the client's HTTP POST requests with a sample
 * page, the game list, and games of sea battle against a bot that shoots at random.
 * Start: java stubs/GameServer.java PORT (0 takes a free port). It prints the port it listens on,
 * then the values of each page answer it gets.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class GameServer {

    static final String[] ITEM_NAMES = {"text", "", "button", "check", "date", "radio", "list", "image", "separator", "number"};
    static final byte SEA_BATTLE = 3;
    static final Random random = new Random();
    static final Map<Integer, Game> games = new HashMap<>();
    static int lastGameId, lastPlayerId;

    /** Boards are 100 cells, row by row: 0 a ship, anything else water. */
    static class Game {
        int playerId;
        boolean botOpens;
        byte[] playerBoard = new byte[100];
        byte[] botBoard;
        boolean[] shotAtPlayer = new boolean[100];
        boolean[] shotAtBot = new boolean[100];
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", GameServer::handle);
        server.start();
        System.out.println("listening on " + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] reply = answer(new DataInputStream(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())));
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
    }

    /** Numbers are big-endian; a string is a 2-byte length, then UTF-8. */
    static byte[] answer(DataInputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (in.readByte() == 0) {
            String argument = in.readUTF();
            int count = in.readShort();
            if (argument.equals("seabattle")) {
                newGame(out);
            } else if (count == 0) {
                samplePage(out);
            } else {
                printAnswer(in, count);
                out.writeByte(3);
                out.writeByte(1);
                writeGameType(out);
            }
        } else {
            playTurn(games.get(in.readInt()), in, out);
        }
        return bytes.toByteArray();
    }

    static void samplePage(DataOutputStream out) throws IOException {
        out.writeByte(0);
        out.writeUTF("Пример страницы");
        out.writeShort(9);
        out.writeByte(0);
        out.writeUTF("Страница с полем каждого вида");
        out.writeByte(3);
        out.writeUTF("Флажок");
        out.writeByte(4);
        out.writeByte(5);
        out.writeByte(3);
        for (String option : new String[] {"один", "два", "три"}) {
            out.writeUTF(option);
        }
        out.writeByte(6);
        out.writeShort(3);
        for (String entry : new String[] {"красный", "зелёный", "синий"}) {
            out.writeUTF(entry);
        }
        out.writeByte(9);
        out.writeUTF("Число");
        out.writeByte(5);
        out.writeShort(0);
        out.writeShort(100);
        out.writeShort(20);
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        out.writeByte(7);
        out.writeShort(png.size());
        png.writeTo(out);
        out.writeByte(8);
        out.writeByte(2);
        out.writeUTF("Отправить");
        out.writeByte(0);
    }

    /** One value a field: check 0/1, date dd.mm.yy, radio and list the index, number its value. */
    static void printAnswer(DataInputStream in, int count) throws IOException {
        StringBuilder line = new StringBuilder("answer:");
        for (int i = 0; i < count; i++) {
            int type = in.readByte();
            line.append(' ').append(ITEM_NAMES[type]);
            if (type == 3 || type == 5 || type == 6) {
                line.append('=').append(in.readByte());
            } else if (type == 4) {
                line.append('=').append(in.readByte()).append('.').append(in.readByte()).append('.').append(in.readByte());
            } else if (type == 9) {
                line.append('=').append(in.readShort());
            }
        }
        System.out.println(line);
    }

    static void writeGameType(DataOutputStream out) throws IOException {
        out.writeByte(SEA_BATTLE);
        out.writeUTF("seabattle");
        out.writeByte(0);
    }

    /** In odd games only the player is listed and opens; in even games the bot (id 0) opens. */
    static void newGame(DataOutputStream out) throws IOException {
        Game game = new Game();
        int gameId = ++lastGameId;
        game.playerId = ++lastPlayerId;
        game.botOpens = gameId % 2 == 0;
        games.put(gameId, game);
        out.writeByte(1);
        writeGameType(out);
        out.writeInt(gameId);
        out.writeInt(game.playerId);
        out.writeByte(game.botOpens ? 2 : 1);
        if (game.botOpens) {
            out.writeInt(0);
            out.writeUTF("Бот");
        }
        out.writeInt(game.playerId);
        out.writeUTF("Игрок");
    }

    /** Command 2 brings the player's board, command 0 a shot (x, y). */
    static void playTurn(Game game, DataInputStream in, DataOutputStream out) throws IOException {
        in.readInt();
        int command = in.readByte();
        out.writeByte(2);
        if (command == 2) {
            in.readFully(game.playerBoard);
            game.botBoard = placeFleet();
            if (game.botOpens) {
                botTurn(game, out);
            }
        } else if (command == 0) {
            int cell = in.readByte() + 10 * in.readByte();
            int result = shoot(game.botBoard, game.shotAtBot, cell);
            writeShot(out, game.playerId, cell, result, result == 0 ? 0 : game.playerId);
            if (result == 0) {
                botTurn(game, out);
            }
        }
        if (fleetSunk(game.botBoard, game.shotAtBot) || fleetSunk(game.playerBoard, game.shotAtPlayer)) {
            out.writeByte(1);
            out.write(game.botBoard);
        }
    }

    /** The bot shoots cells not shot yet until it misses or the player's fleet is sunk. */
    static void botTurn(Game game, DataOutputStream out) throws IOException {
        int result;
        do {
            int cell;
            do {
                cell = random.nextInt(100);
            } while (game.shotAtPlayer[cell]);
            result = shoot(game.playerBoard, game.shotAtPlayer, cell);
            writeShot(out, 0, cell, result, result == 0 ? game.playerId : 0);
        } while (result != 0 && !fleetSunk(game.playerBoard, game.shotAtPlayer));
    }

    static void writeShot(DataOutputStream out, int shooter, int cell, int result, int next) throws IOException {
        out.writeByte(4);
        out.writeInt(shooter);
        out.writeByte(cell % 10);
        out.writeByte(cell / 10);
        out.writeByte(result);
        out.writeInt(next);
    }

    /** Returns 0 miss, 1 hit, 2 sunk: every cell of the ship in line with this one is shot. */
    static int shoot(byte[] board, boolean[] shot, int cell) {
        shot[cell] = true;
        if (board[cell] != 0) {
            return 0;
        }
        for (int[] step : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            int x = cell % 10 + step[0];
            int y = cell / 10 + step[1];
            for (; x >= 0 && x < 10 && y >= 0 && y < 10 && board[x + 10 * y] == 0; x += step[0], y += step[1]) {
                if (!shot[x + 10 * y]) {
                    return 1;
                }
            }
        }
        return 2;
    }

    static boolean fleetSunk(byte[] board, boolean[] shot) {
        for (int cell = 0; cell < 100; cell++) {
            if (board[cell] == 0 && !shot[cell]) {
                return false;
            }
        }
        return true;
    }

    /** 1x4, 2x3, 3x2 and 4x1, no two ships touching; water is -1. */
    static byte[] placeFleet() {
        byte[] board = new byte[100];
        Arrays.fill(board, (byte) -1);
        for (int length = 4; length >= 1; length--) {
            for (int n = 0; n < 5 - length; n++) {
                boolean vertical;
                int x, y;
                do {
                    vertical = random.nextBoolean();
                    x = random.nextInt(vertical ? 10 : 11 - length);
                    y = random.nextInt(vertical ? 11 - length : 10);
                } while (!fits(board, x, y, length, vertical));
                for (int k = 0; k < length; k++) {
                    board[vertical ? x + 10 * (y + k) : x + k + 10 * y] = 0;
                }
            }
        }
        return board;
    }

    static boolean fits(byte[] board, int x, int y, int length, boolean vertical) {
        for (int k = 0; k < length; k++) {
            int cx = vertical ? x : x + k;
            int cy = vertical ? y + k : y;
            for (int ny = cy - 1; ny <= cy + 1; ny++) {
                for (int nx = cx - 1; nx <= cx + 1; nx++) {
                    if (nx >= 0 && nx < 10 && ny >= 0 && ny < 10 && board[nx + 10 * ny] == 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
